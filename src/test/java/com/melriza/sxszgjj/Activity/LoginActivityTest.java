/*
 * Runs the log-in screens end to end against the test gateway: password log-in, face log-in
 * through Alipay, registration, password reset and the privacy agreement link. Each log-in fills
 * the form by view id, asks for an SMS code, reads back the code the gateway recorded for that
 * phone, and submits. fillLogin, getCode and logInAs build on one another, and waitLoggedIn polls
 * until BaseApp no longer reports logged out. Results are read from dialogs, toasts, BaseApp's
 * session fields, the LOGINOK broadcast and the next started activity. BaseApp is shared state
 * that changes when the server answers, so every assertion on it comes after a wait.
 */
package com.melriza.sxszgjj.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melriza.sxszgjj.Activity.gjj.GjjInfoActivity;
import com.melriza.sxszgjj.Activity.setting.FindPsdActivity;
import com.melriza.sxszgjj.Activity.setting.FindPsdSubActivity;
import com.melriza.sxszgjj.AppTestBase;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, face log-in, register, reset the password, privacy agreement; an ended session. */
public class LoginActivityTest extends AppTestBase {

    /** LoginActivity with the form filled and the agreement ticked. */
    private LoginActivity fillLogin(String userId, String password, String phone) {
        // Ticks the agreement box last, so a submit passes the agreement check;
        // logInChecksFieldsPasswordCodeAndAgreement unticks it again to reach that refusal.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_yhm, userId);
        type(login, R.id.et_mm, password);
        type(login, R.id.et_sjh, phone);
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        return login;
    }

    /**
     * Returns only after the "获取成功" dialog is shown and dismissed, so the code request has
     * finished and its code can be read from the gateway.
     */
    private void getCode(Activity activity, int button) {
        click(activity, button);
        waitForDialog("获取成功");
        clickDialogButton("确定");
    }

    /** Gets the code, types the one sent and logs in; the caller waits for the outcome. */
    private LoginActivity logInAs(String userId, String password, String phone) {
        LoginActivity login = fillLogin(userId, password, phone);
        getCode(login, R.id.button_fsyzm);
        // lastCode reads the code the gateway stored for this phone; getCode has already waited
        // for the request to finish.
        type(login, R.id.et_yzm, gateway.lastCode(phone));
        click(login, R.id.btn_dl);
        return login;
    }

    /**
     * Polls BaseApp until it stops reporting logged out, which only happens once the server's
     * log-in answer has been handled.
     */
    private void waitLoggedIn() {
        waitUntil("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !BaseApp.getInstance().isLoggedOut();
            }
        });
    }

    private boolean loginBroadcastSent() {
        // Checks every broadcast the application has sent so far, not just the last one.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Only the LOGINOK action with a true "login" extra counts; the same action with the
            // extra missing or false is ignored.
            if ("com.wh.gjj.sxszgjj.LOGINOK".equals(intent.getAction()) && intent.getBooleanExtra("login", false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The home account tile needs a session, so it opens LoginActivity first; after log-in the
     * same tile opens GjjInfoActivity.
     */
    @Test
    public void logInFromAGatedTileFillsTheSessionAndOpensTheTile() {
        JsonObject account = account();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.home_gjjzh);
        LoginActivity login = startNext(main, LoginActivity.class);
        type(login, R.id.et_yhm, account.get("certinum").getAsString());
        type(login, R.id.et_mm, account.get("password").getAsString());
        String phone = account.get("phone").getAsString();
        type(login, R.id.et_sjh, phone);
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        Button send = (Button) login.findViewById(R.id.button_fsyzm);
        // Keeps the send button's label from before the request so it can be compared with the
        // label restored after the countdown.
        CharSequence sendText = send.getText();
        getCode(login, R.id.button_fsyzm);
        // While the countdown runs, the button is disabled and its label ends in "秒".
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().endsWith("秒"));
        // Moves the main looper's clock forward 61 seconds; the asserts that follow need the
        // countdown to be over by then, with the button enabled and its first label back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isEnabled());
        assertEquals(sendText, send.getText());

        type(login, R.id.et_yzm, gateway.lastCode(phone));
        click(login, R.id.btn_dl);
        waitLoggedIn();
        // A log-in that succeeds finishes LoginActivity.
        assertTrue(login.isFinishing());
        assertTrue(loginBroadcastSent());
        // The session takes grzh as the surplus account and the certinum as getMoren.
        assertEquals(account.get("grzh").getAsString(), BaseApp.getInstance().getSurplusAccount());
        assertEquals(account.get("certinum").getAsString(), BaseApp.getInstance().getMoren());
        click(main, R.id.home_gjjzh);
        startNext(main, GjjInfoActivity.class);
    }

    @Test
    public void logInChecksFieldsPasswordCodeAndAgreement() {
        JsonObject account = account();
        String certinum = account.get("certinum").getAsString();
        String phone = account.get("phone").getAsString();
        LoginActivity login = start(LoginActivity.class);
        // An empty form is refused with the account prompt before any other check runs.
        click(login, R.id.btn_dl);
        assertEquals("请输入登录账号", lastToast());
        login = fillLogin(certinum, "123456", phone);
        click(login, R.id.btn_dl);
        // A password of exactly six digits is refused on the client, before any code is requested.
        assertTrue(lastToast().startsWith("纯六位数字密码不符合安全要求"));

        login = fillLogin(certinum, account.get("password").getAsString(), phone);
        getCode(login, R.id.button_fsyzm);
        String code = gateway.lastCode(phone);
        type(login, R.id.et_yzm, code);
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(false);
        click(login, R.id.btn_dl);
        assertEquals("请阅读《用户隐私协议》", lastToast());
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        // Picks a code that cannot match the one sent: 222222 when the real code is 111111,
        // otherwise 111111.
        type(login, R.id.et_yzm, code.equals("111111") ? "222222" : "111111");
        click(login, R.id.btn_dl);
        waitForDialog("短信验证码错误");

        logInAs(certinum, "Wrong@12345", phone);
        waitForDialog("账号或密码错误");
        // A wrong password leaves the session logged out.
        assertTrue(BaseApp.getInstance().isLoggedOut());

        // The phone number is also a log-in account.
        logInAs(phone, account.get("password").getAsString(), phone);
        waitLoggedIn();
        // The session still holds the account's certinum, not the phone number used to log in.
        assertEquals(certinum, BaseApp.getInstance().getCertinum());
    }

    @Test
    public void aServerErrorOnLogInClosesTheProgress() throws Exception {
        JsonObject account = account();
        String phone = account.get("phone").getAsString();
        LoginActivity login = fillLogin(account.get("certinum").getAsString(), account.get("password").getAsString(), phone);
        getCode(login, R.id.button_fsyzm);
        type(login, R.id.et_yzm, gateway.lastCode(phone));
        // Set only after the code has been fetched, so the failing answer falls on the log-in
        // request.
        serverAnswers(500, "error");
        click(login, R.id.btn_dl);
        // The test passes only if the progress indicator goes away after the failed request.
        waitForNoProgress();
        assertTrue(BaseApp.getInstance().isLoggedOut());
    }

    @Test
    public void aSecondLogInTimesOutTheFirstSession() {
        logIn();
        String first = BaseApp.getInstance().getToken();
        logIn();
        // Needed because the second log-in is asynchronous; the token must change before the first
        // one can be reused.
        waitUntil("the second session", () -> !first.equals(BaseApp.getInstance().getToken()));
        // Puts the older token back into BaseApp, so the next request goes out with the session
        // the second log-in replaced.
        BaseApp.getInstance().setToken(first);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.home_gjjzh);
        GjjInfoActivity info = startNext(main, GjjInfoActivity.class);
        waitForDialog("登录已失效");
        clickDialogButton("确定");
        Intent next = shadowOf(info).getNextStartedActivity();
        // The next intent is resolved through the package manager, and the activity it resolves to
        // is compared, so the check holds however the intent names its target.
        assertEquals(LoginActivity.class.getName(), info.getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }

    @Test
    public void faceLogInLogsInOnceAlipayPassedTheCheck() throws Exception {
        // Alipay installed: LoginSlActivity opens it with the certify URL.
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "Alipay";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://")), alipay);
        JsonObject account = account();
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_rlsb);
        ActivityController<LoginSlActivity> controller =
                Robolectric.buildActivity(LoginSlActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        final LoginSlActivity face = controller.get();
        type(face, R.id.et_name, account.get("name").getAsString());
        type(face, R.id.et_zjhm, account.get("certinum").getAsString());

        // Back from Alipay without the face check: refused.
        click(face, R.id.btn_tj);
        String certifyUrl = waitForAlipay(face);
        // Coming back without the certify page ever being opened makes the screen report a failed
        // face check on resume.
        controller.pause().stop().restart().start().resume();
        waitForDialog("人脸认证未通过");
        assertTrue(BaseApp.getInstance().isLoggedOut());
        clickDialogButton("确定");

        click(face, R.id.btn_tj);
        certifyUrl = waitForAlipay(face);
        controller.pause().stop();
        // Opening the certify URL through the gateway counts as the face check passing; only the
        // fetch matters, and the body is closed unread.
        InputStream page = new URL(certifyUrl).openStream();
        page.close();
        // Resumed only after the fetch, so the check that runs on resume sees the passed result.
        controller.restart().start().resume();
        waitLoggedIn();
        assertTrue(face.isFinishing());
        assertTrue(loginBroadcastSent());
        assertEquals(account.get("grzh").getAsString(), BaseApp.getInstance().getSurplusAccount());
    }

    /** The certify URL of the Alipay intent the face log-in screen opened. */
    private String waitForAlipay(final LoginSlActivity face) {
        // A one-element array holds the intent, because the anonymous Callable can only capture
        // final locals.
        final Intent[] opened = new Intent[1];
        waitUntil("Alipay opened", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity consumes the intent it returns, so a later call would not
                // see it again.
                opened[0] = shadowOf(face).getNextStartedActivity();
                return opened[0] != null;
            }
        });
        assertEquals("alipays", opened[0].getData().getScheme());
        // The certify address travels as the "url" query parameter of the alipays intent.
        return opened[0].getData().getQueryParameter("url");
    }

    @Test
    public void registeredAccountCanLogIn() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_register);
        RegisterActivity register = startNext(login, RegisterActivity.class);
        type(register, R.id.et_zjhm, "61010319900307002x");
        type(register, R.id.et_name, "王芳");
        type(register, R.id.et_xmm, "Reg#2024ab");
        type(register, R.id.et_cfmm, "Reg#2024ab");
        type(register, R.id.et_ywmm, "13800001111");
        getCode(register, R.id.btn_fsyzm);
        type(register, R.id.et_yzm, gateway.lastCode("13800001111"));
        click(register, R.id.findpsd_next);
        waitForDialog("注册成功!");
        clickDialogButton("确定");
        // A successful registration finishes RegisterActivity after the dialog is confirmed.
        assertTrue(register.isFinishing());

        // The ID is typed with its check letter in a case other than at registration, and log-in
        // still matches it.
        logInAs("61010319900307002X", "Reg#2024ab", "13800001111");
        waitLoggedIn();
        // The session's user name comes from the registered account.
        assertEquals("王芳", BaseApp.getInstance().getUserName());
    }

    @Test
    public void resetPasswordRefusesTheOldOneAndTakesTheNew() {
        JsonObject account = account();
        String certinum = account.get("certinum").getAsString();
        String phone = account.get("phone").getAsString();
        String old = account.get("password").getAsString();
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_wjmm);
        FindPsdActivity find = startNext(login, FindPsdActivity.class);
        type(find, R.id.et_name, account.get("name").getAsString());
        type(find, R.id.et_zjhm, certinum);
        type(find, R.id.et_ywmm, phone);
        getCode(find, R.id.btn_fsyzm);
        type(find, R.id.et_yzm, gateway.lastCode(phone));
        type(find, R.id.et_xmm, "New#67890x");
        type(find, R.id.et_cfmm, "New#67890x");
        click(find, R.id.findpsd_next);
        waitForDialog("密码找回成功!");
        clickDialogButton("确定");
        assertTrue(find.isFinishing());

        logInAs(certinum, old, phone);
        // After the reset, the old password is refused and the new one works.
        waitForDialog("账号或密码错误");
        logInAs(certinum, "New#67890x", phone);
        waitLoggedIn();

        // The host starts the new-password step with the identity it reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPsdSubActivity.class);
        intent.putExtra("name", account.get("name").getAsString());
        intent.putExtra("zjhm", certinum);
        intent.putExtra("tel", phone);
        final FindPsdSubActivity sub = start(FindPsdSubActivity.class, intent);
        type(sub, R.id.et_xmm, "Sub#24680y");
        type(sub, R.id.et_cfmm, "Sub#24680y");
        click(sub, R.id.findpsd_next);
        waitUntil("the reset's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent queued, so startNext below can still
                // take it.
                return shadowOf(sub).peekNextStartedActivity() != null;
            }
        });
        // This step reports success as a toast, not as a dialog.
        assertEquals("密码找回成功!", lastToast());
        startNext(sub, LoginActivity.class);
        // The gateway's stored password now holds the one set in this step.
        assertEquals("Sub#24680y", account().get("password").getAsString());
    }

    @Test
    public void agreementLinkOpensThePrivacyAgreement() {
        LoginActivity login = start(LoginActivity.class);
        TextView link = (TextView) login.findViewById(R.id.text_xieyi);
        Spanned text = (Spanned) link.getText();
        // Invokes the first ClickableSpan of the agreement text directly, in place of a tap on the
        // link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        YsXieyiActivity agreement = startNext(login, YsXieyiActivity.class);
        // Joins every text in the agreement screen's view tree and looks for one sentence of the
        // agreement.
        assertTrue(String.join("", texts(agreement.getWindow().getDecorView())).contains("我们不会向第三方提供您的个人信息"));
    }
}
