/*
 * Base for the app's Robolectric tests. Before each test it starts a new Gateway and publishes its
 * address through the gateway system property; afterwards it clears the property and stops that
 * gateway and any failing server. The helpers act as a user does: tapping views, typing, picking
 * dialog buttons and logging in with the first stored account, idling the main looper after each
 * tap so posted work runs. Replies arrive asynchronously, so tests synchronize through waitUntil,
 * which polls a condition while idling the looper, and the waits built on it. Screens are chained
 * by reading the intent a screen recorded on its Robolectric shadow and starting it explicitly.
 */
package com.melriza.sxszgjj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.melriza.sxszgjj.Activity.LoginActivity;
import com.melriza.sxszgjj.Activity.MainActivity;
import com.melriza.sxszgjj.Activity.setting.QySlyzActivity;
import com.melriza.sxszgjj.Activity.ywbl.HkywActivity;
import com.melriza.sxszgjj.Activity.ywbl.YwblSfrzActivity;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.View.ProgressHUD;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import gateway.Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the gateway stand-in for each test and points the app at it; helpers to drive screens
 * as a user does and to wait for the gateway's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Started anew before each test; tests change its store and handlers to shape the answers.
     */
    protected Gateway gateway;

    @Before
    public void startGateway() throws Exception {
        // port() gives the port the gateway listens on, used to build the address the property
        // publishes.
        gateway = Gateway.start(0);
        System.setProperty("gateway", "http://127.0.0.1:" + gateway.port());
    }

    @After
    public void stopGateway() {
        // Cleared before stopping, so no later test sees the address of a stopped server.
        System.clearProperty("gateway");
        gateway.stop();
        // broken only exists in tests that called serverAnswers.
        if (broken != null) {
            broken.stop(0);
        }
    }

    private HttpServer broken;

    /** From now on every request gets this HTTP status and body (a failing server), instead of the gateway's answer. */
    protected void serverAnswers(final int status, String body) throws Exception {
        final byte[] bytes = body.getBytes("UTF-8");
        // Port 0 lets the system pick a free port, which getAddress() reports below.
        broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so every request gets the same status and body.
        broken.createContext("/", exchange -> {
            // The length is the encoded byte count, not the character count, as the header needs.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        broken.start();
        // Replacing the property redirects all later requests while the gateway keeps running; a
        // test can switch back by restoring the gateway's address.
        System.setProperty("gateway", "http://127.0.0.1:" + broken.getAddress().getPort());
    }

    /** The gateway's stored account (the one the tests log in with). */
    protected JsonObject account() {
        // Tests change fields of this object to set the account up and read it afterwards to see
        // what requests did.
        return gateway.store().root().getAsJsonArray("accounts").get(0).getAsJsonObject();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected void waitUntil(String what, Callable<Boolean> condition) {
        // Each round idles, tests the condition, then checks the 10000 ms deadline, sleeping 10 ms
        // between rounds so answers from other threads can arrive.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // Rethrown as is, so the timeout from fail() and assertion failures inside the
            // condition are not wrapped again.
            throw e;
        } catch (Exception e) {
            // Any other exception from the condition or the sleep fails the test as an
            // AssertionError carrying it.
            throw new AssertionError(e);
        }
    }

    /** Waits until no progress HUD is showing any more (the screen's request has ended). */
    protected void waitForNoProgress() {
        waitUntil("the progress HUD to close", () -> {
            // Every dialog shown so far is checked, not only the latest, since another dialog may
            // be on top of the HUD.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressHUD && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(BaseApp.getInstance(), type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume; tests that must pause and
        // resume keep the controller instead.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen that the given one asked for last, which must be of the given type. */
    protected <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each requested screen can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // An intent without a component names no class and fails like a wrong class.
        if (intent == null || intent.getComponent() == null
                || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return start(type, intent);
    }

    /** MainActivity's 更多 tab → the row with the given label → the screen it opens, through the log-in gate. */
    protected <T extends Activity> T fromMore(final String row, Class<T> type) {
        final MainActivity main = start(MainActivity.class);
        click(main, R.id.main_tab_more);
        // The 更多 tab's list sits in MainActivity's third fragment.
        final ListView list = (ListView) main.getSupportFragmentManager().getFragments().get(2).getView()
                .findViewById(R.id.listview_common);
        throughLogIn(main, new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    // A row matches when any text in its view, built fresh from the adapter,
                    // contains the label.
                    if (texts(list.getAdapter().getView(i, null, list)).contains(row)) {
                        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
                        return;
                    }
                }
                fail("no row " + row + " in 更多");
            }
        });
        // The row may start its screen only after an answer, so this waits for the intent before
        // startNext takes it.
        waitUntil(row, () -> shadowOf(main).peekNextStartedActivity() != null);
        return startNext(main, type);
    }

    /** Home 还款业务 tile (through the log-in gate) → HkywActivity → the given row → the screen it opens. */
    protected <T extends Activity> T fromRepayMenu(int row, Class<T> type) {
        final MainActivity main = start(MainActivity.class);
        throughLogIn(main, new Runnable() {
            @Override
            public void run() {
                click(main, R.id.home_hkyw);
            }
        });
        HkywActivity menu = startNext(main, HkywActivity.class);
        click(menu, row);
        return startNext(menu, type);
    }

    /** Taps; when the tap opens LoginActivity (nobody logged in), logs in there and taps again. */
    private void throughLogIn(Activity from, Runnable tap) {
        tap.run();
        // Peeking leaves the intent in place, so when it is not the login screen the caller can
        // still take it.
        Intent next = shadowOf(from).peekNextStartedActivity();
        if (next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            // The login intent is dropped so that the next intent seen is the one the repeated tap
            // records.
            shadowOf(from).getNextStartedActivity();
            logIn();
            tap.run();
        }
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Lets work the tap posted run before the next step; type() does not idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text of the dialog shown last, joined, or "" when none is showing. */
    protected String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        // Joined with | so that one contains() can search title, message and buttons together.
        return String.join("|", texts(dialog.getWindow().getDecorView()));
    }

    /** Waits for a dialog whose texts contain the given text. */
    protected void waitForDialog(final String text) {
        waitUntil("a dialog saying " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialogText().contains(text);
            }
        });
    }

    /** Clicks the button of the dialog shown last that carries the given text. */
    protected void clickDialogButton(String text) {
        // Matched on the whole text, so a button is found only by its exact label.
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (button == null) {
            fail("no dialog button " + text + " in " + dialogText());
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The visible texts under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view hides its whole subtree, so none of the texts under it are
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static View find(View view, String text) {
        // contentEquals compares with the CharSequence, so styled text still matches; the first
        // match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs in with the gateway's stored account through LoginActivity, as a user does. */
    protected void logIn() {
        final JsonObject account = account();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_yhm, account.get("certinum").getAsString());
        type(login, R.id.et_mm, account.get("password").getAsString());
        final String phone = account.get("phone").getAsString();
        type(login, R.id.et_sjh, phone);
        ((android.widget.CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        click(login, R.id.button_fsyzm);
        // The code request answers with a dialog that is dismissed before the code is typed.
        waitForDialog("获取成功");
        clickDialogButton("确定");
        // lastCode gives the code the gateway sent to that phone, as reading the SMS would.
        type(login, R.id.et_yzm, gateway.lastCode(phone));
        click(login, R.id.btn_dl);
        waitUntil("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Login finishes asynchronously; it counts as done once the app no longer reports
                // being logged out.
                return !BaseApp.getInstance().isLoggedOut();
            }
        });
    }

    /**
     * The face step and the submit: the screen opens YwblSfrzActivity, the user confirms, passes
     * the face check on the certify page, Alipay's deep link opens QySlyzActivity, and the
     * business screen submits on resume. Waits for the success dialog and answers the intent the
     * business screen handed over.
     */
    protected Intent faceStepAndSubmit(Activity from, String success) throws Exception {
        // The business screen records the YwblSfrzActivity intent, possibly only after a network
        // answer; its extras carry the business over.
        waitUntil("the face step", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(YwblSfrzActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<YwblSfrzActivity> face = Robolectric.buildActivity(YwblSfrzActivity.class, intent).setup();
        click(face.get(), R.id.btn_tj);
        // This 确定 confirms the jump; with no alipay app the install dialog follows.
        clickDialogButton("确定");
        waitForDialog("是否下载并安装支付宝完成认证?");
        // Requesting the certify page for the current biz number is what lets the check pass; the
        // stream is closed unread.
        new URL(gateway.certifyUrl(BaseApp.getInstance().getBizNo())).openStream().close();
        // Pausing and stopping mimics leaving for the other app, so the later restart and resume
        // follow the same path as a real return.
        face.pause().stop();
        // Started directly with the deep link; YwblSfrzActivityTest checks that the manifest maps
        // it to this activity.
        QySlyzActivity check = start(QySlyzActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("payreturn://goods:2222/sxszgjj")).setClass(BaseApp.getInstance(), QySlyzActivity.class));
        waitUntil("the face check", check::isFinishing);
        // Resuming makes the business screen act on the result and submit.
        face.restart().resume();
        waitForDialog(success);
        // Returned so callers can inspect the extras that were handed over.
        return intent;
    }
}
