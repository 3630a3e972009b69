/*
 * Drives the online signing screens under Robolectric against the test gateway. The flow runs from
 * the identity form through either the bank card check or the outside face check to the final
 * screen that sets a new fund password. Each test walks real activities in order: startNext takes
 * the intent the previous screen started, and the gateway's stored JSON supplies captchas, SMS
 * codes and the account's fund password. The helpers follow the flow's order: captcha waits until
 * the gateway has issued one, and passIdentity fills the form and waits for the next screen.
 * sendCode must run before setPassword, because the final screen submits the code together with
 * the password.
 */
package com.melriza.sxszgjj.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import com.melriza.sxszgjj.Activity.setting.QySlyzActivity;
import com.melriza.sxszgjj.Activity.setting.QyjbxxActivity;
import com.melriza.sxszgjj.Activity.setting.QyjbxxFinalActivity;
import com.melriza.sxszgjj.Activity.setting.QyjbxxSubActivity;
import com.melriza.sxszgjj.Activity.setting.QyyhrzActivity;
import com.melriza.sxszgjj.AppTestBase;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Online signing: identity and captcha, bank card or face check, reserved phone, new fund password. */
public class QyjbxxActivityTest extends AppTestBase {

    /**
     * The card number on file for the account. The refusal test fails the card check with a
     * different number, then passes it with this one.
     */
    private static final String CARD = "6217000010001234567";

    @Test
    public void signingByBankCardSetsTheFundPassword() {
        // Reached through the menu entry rather than started directly, so the navigation to the
        // screen is exercised too.
        QyjbxxActivity identity = fromMore("网上签约", QyjbxxActivity.class);
        click(identity, R.id.activity_register_proto);
        final ZcDetailsActivity agreement = startNext(identity, ZcDetailsActivity.class);
        assertTrue(texts(agreement.getWindow().getDecorView()).contains("网上签约协议"));
        // The expected agreement body comes from the gateway's own store, so the assertion follows
        // whatever text the store holds rather than a copy kept in the test.
        final String text = gateway.store().root().getAsJsonObject("infoGuide").getAsJsonArray("agreements")
                .get(0).getAsJsonObject().get("content").getAsString();
        // The title above is asserted at once, but the body arrives later, so it is polled.
        waitUntil("the agreement's text", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(agreement.getWindow().getDecorView()).contains(text);
            }
        });

        // The identity screen is used again after the agreement screen was started from it.
        // passIdentity returns only once this screen has started its next activity, which
        // startNext then takes.
        passIdentity(identity, captcha());
        QyjbxxSubActivity method = startNext(identity, QyjbxxSubActivity.class);
        // ll_yhk chooses the bank card method before btn_next. The face test picks ll_slrz
        // instead.
        click(method, R.id.ll_yhk);
        click(method, R.id.btn_next);
        QyyhrzActivity card = startNext(method, QyyhrzActivity.class);
        type(card, R.id.et_yhkh, CARD);
        // clickAndWait rather than click, because the next screen starts only after the card check
        // has been answered.
        clickAndWait(card, R.id.btn_next);
        QyjbxxFinalActivity last = startNext(card, QyjbxxFinalActivity.class);

        // The code has to be in place before the password is submitted, so sendCode always comes
        // before setPassword.
        sendCode(last);
        setPassword(last, "654321");
        waitForDialog("网上签约办理成功!");
        clickDialogButton("确定");
        startNext(last, LoginActivity.class);
        // The new password is read back from the stored account record, not from any screen.
        assertEquals("654321", account().get("fundPassword").getAsString());
    }

    @Test
    public void signingByFaceGoesOnOnceTheFaceCheckPassed() throws Exception {
        // Started directly; the agreement detour is already covered by the first test.
        QyjbxxActivity identity = start(QyjbxxActivity.class);
        passIdentity(identity, captcha());
        // Built with a controller instead of startNext so the test can pause, stop and later
        // restart this screen around the trip out to the face check.
        ActivityController<QyjbxxSubActivity> screen = Robolectric.buildActivity(QyjbxxSubActivity.class,
                shadowOf(identity).getNextStartedActivity()).setup();
        click(screen.get(), R.id.ll_slrz);
        click(screen.get(), R.id.btn_next);
        // The face method stops at a confirmation dialog. The test leaves it unanswered and plays
        // the round trip itself.
        waitForDialog("是否下载并安装支付宝完成认证?");
        // Pausing and stopping mirror the app going to the background while the check runs
        // elsewhere.
        screen.pause().stop();
        // Requests the gateway's certify page for the bizNo the app currently holds, on which the
        // later result depends. The body is not read, so the stream is closed at once.
        InputStream page = new URL(gateway.certifyUrl(BaseApp.getInstance().getBizNo())).openStream();
        page.close();
        // The return link is resolved through the package manager so the activity used is the one
        // the manifest declares for this URI. If none declares it, resolveActivity returns null
        // and the next line throws.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("example://goods:1111/wsqy"));
        back.setClassName(BaseApp.getInstance(),
                BaseApp.getInstance().getPackageManager().resolveActivity(back, 0).activityInfo.name);
        final QySlyzActivity check = start(QySlyzActivity.class, back);
        // QySlyzActivity finishes by itself once it has the result, so its finishing marks the end
        // of the check.
        waitUntil("the face check's result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return check.isFinishing();
            }
        });
        assertEquals("人脸认证成功！", lastToast());
        // Bringing the stopped sub screen back lets it carry on to the final screen now that the
        // check has passed.
        screen.restart().resume();

        QyjbxxFinalActivity last = startNext(screen.get(), QyjbxxFinalActivity.class);
        sendCode(last);
        setPassword(last, "246810");
        waitForDialog("网上签约办理成功!");
        assertEquals("246810", account().get("fundPassword").getAsString());
    }

    @Test
    public void refusals() {
        // Agreement not ticked; then a wrong captcha.
        QyjbxxActivity identity = start(QyjbxxActivity.class);
        // Called only to wait until the captcha exists. The answer is dropped because "0000" is
        // typed instead.
        captcha();
        type(identity, R.id.et_name, account().get("name").getAsString());
        type(identity, R.id.et_zjhm, account().get("certinum").getAsString());
        type(identity, R.id.et_yzm, "0000");
        click(identity, R.id.btn_next);
        // With the agreement unticked, the refusal is a local toast that comes before any gateway
        // dialog.
        assertEquals("请阅读并同意协议", lastToast());
        ((CheckBox) identity.findViewById(R.id.activity_register_if_agree)).setChecked(true);
        click(identity, R.id.btn_next);
        waitForDialog("图形验证码错误");
        clickDialogButton("确定");

        // A card that is not the one on file.
        Intent intent = new Intent(BaseApp.getInstance(), QyyhrzActivity.class)
                .putExtra("name", account().get("name").getAsString())
                .putExtra("zjhm", account().get("certinum").getAsString());
        // Started directly with the name and ID number extras that the identity step would pass
        // on.
        QyyhrzActivity card = start(QyyhrzActivity.class, intent);
        type(card, R.id.et_yhkh, "6217000010009999999");
        click(card, R.id.btn_next);
        waitForDialog("银行卡信息验证不通过");

        // Without a card or face check the gateway refuses; the initial password and a wrong code too.
        QyjbxxFinalActivity last = start(QyjbxxFinalActivity.class,
                new Intent(intent).setClass(BaseApp.getInstance(), QyjbxxFinalActivity.class));
        sendCode(last);
        setPassword(last, "123456");
        // The initial password is refused by a local toast before the gateway is asked.
        assertEquals("密码不能设置为初始密码", lastToast());
        setPassword(last, "654321");
        // The final screen got the same extras but no card or face check has passed yet, so the
        // gateway refuses the new password.
        waitForDialog("请先完成身份认证");
        clickDialogButton("确定");
        // The card screen is driven again with the right card. The final screen it starts is taken
        // off the queue, but the test keeps using last.
        type(card, R.id.et_yhkh, CARD);
        clickAndWait(card, R.id.btn_next);
        startNext(card, QyjbxxFinalActivity.class);
        // Picks a code sure to differ from the one sent: "000001" when the sent code is "000000",
        // otherwise "000000".
        type(last, R.id.et_yzm, code().equals("000000") ? "000001" : "000000");
        click(last, R.id.btn_next);
        waitForDialog("短信验证码错误");
        // No attempt got through, so the stored password is still "123456".
        assertEquals("123456", account().get("fundPassword").getAsString());
    }

    /** Waits for the image captcha and answers its text, read from the gateway's state. */
    private String captcha() {
        waitUntil("the image captcha", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The gateway records the captcha under signing once the screen has asked for the
                // image.
                return gateway.store().root().getAsJsonObject("signing").has("captcha");
            }
        });
        // The stored text is lower-cased before it is typed.
        return gateway.store().root().getAsJsonObject("signing").get("captcha").getAsString().toLowerCase();
    }

    /**
     * Fills name and ID number from the account record plus the given answer, ticks the agreement
     * and waits until the screen starts its next activity for the caller's startNext.
     */
    private void passIdentity(QyjbxxActivity identity, String captcha) {
        type(identity, R.id.et_name, account().get("name").getAsString());
        type(identity, R.id.et_zjhm, account().get("certinum").getAsString());
        type(identity, R.id.et_yzm, captcha);
        ((CheckBox) identity.findViewById(R.id.activity_register_if_agree)).setChecked(true);
        clickAndWait(identity, R.id.btn_next);
    }

    /** Clicks and waits until the screen starts the next one. */
    private void clickAndWait(final Activity from, int button) {
        click(from, button);
        waitUntil("the next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the started intent queued, so startNext can still
                // take it. getNextStartedActivity would remove it.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
    }

    /**
     * Can be null until a code has been sent to the account's phone, which sendCode's wait relies
     * on.
     */
    private String code() {
        return gateway.lastCode(account().get("phone").getAsString());
    }

    private void sendCode(final QyjbxxFinalActivity last) {
        type(last, R.id.et_ylsjh, account().get("phone").getAsString());
        click(last, R.id.tv_fs);
        waitUntil("the SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for both a recorded code and the disabled send button ensures the code
                // typed below is the one just sent.
                return code() != null && !last.findViewById(R.id.tv_fs).isEnabled();
            }
        });
        type(last, R.id.et_yzm, code());
    }

    /**
     * The new and repeated fields always get the same value, so a mismatch between them is never
     * what these tests exercise.
     */
    private void setPassword(QyjbxxFinalActivity last, String password) {
        type(last, R.id.et_xmm, password);
        type(last, R.id.et_cfmm, password);
        click(last, R.id.btn_next);
    }
}
