/*
 * Follows one business submission through the face step and checks that the business request is
 * sent only after the face check has passed. A handler on the gateway records every retirement
 * submit into submitted. The screen is held by a controller so the test can pause, stop, restart
 * and resume it, as leaving for the other app and coming back would. The return is simulated with
 * the payreturn deep link. A second test checks that a failing server on the result request leaves
 * no progress HUD open.
 */
package com.melriza.sxszgjj.Activity;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.melriza.sxszgjj.Activity.setting.QySlyzActivity;
import com.melriza.sxszgjj.Activity.ywbl.YwblSfrzActivity;
import com.melriza.sxszgjj.AppTestBase;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import gateway.Gateway;
import gateway.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The face step every business submission passes: YwblSfrzActivity → 5449/A1008 → Alipay (here its
 * stand-in page on the gateway) → deep link → QySlyzActivity → 5449/A1009 → YwblSfrzActivity submits
 * on resume. The business is the retirement withdrawal (flag ltxtq) as LtxtqActivity hands it over.
 */
public class YwblSfrzActivityTest extends AppTestBase {

    /** The retirement submit (5365/A3408) belongs to the withdrawal area; this records what reaches it. */
    private final List<String> submitted = new ArrayList<>();

    @Test
    public void theBusinessIsSubmittedOnlyAfterTheFaceCheckPassed() throws Exception {
        gateway.on("A3408", "5365", new Gateway.Handler() {
            @Override
            public JsonObject handle(Request request) {
                // Each entry is the accnum and money the submit carried, so the final assertion
                // proves both reached the request, money as 56120.5 exactly as handed over in
                // drawamt.
                submitted.add(request.ybm("accnum") + " " + request.param("money"));
                return Gateway.ok();
            }
        });
        logIn();
        JsonObject account = account();
        Intent intent = new Intent(BaseApp.getInstance(), YwblSfrzActivity.class)
                .putExtra("flag", "ltxtq").putExtra("accnum", account.get("grzh").getAsString())
                .putExtra("accname", account.get("name").getAsString()).putExtra("bal", "56000.00")
                .putExtra("certinum", account.get("certinum").getAsString()).putExtra("certitype", "01")
                .putExtra("drawamt", "56120.5").putExtra("drawreason", "03")
                .putExtra("payeebankacc0", "6217000010001234567").putExtra("payeebankaccnm0", account.get("name").getAsString())
                .putExtra("payeebankname", "建设银行").putExtra("unitaccnum", account.get("dwzh").getAsString());
        // setup() runs create through resume; the controller is kept instead of the activity so
        // the same instance can later be stopped and resumed.
        ActivityController<YwblSfrzActivity> screen = Robolectric.buildActivity(YwblSfrzActivity.class, intent).setup();

        // The certify page was not opened: A1009 does not pass, nothing is submitted.
        startFaceCheck(screen);
        // The certify page was never requested, so the result check fails: a failure toast, no
        // dialog, and the handler never ran.
        returnFromAlipay(screen);
        assertEquals("人脸认证失败！", lastToast());
        assertEquals("", dialogText());
        assertTrue(submitted.isEmpty());

        // Again, this time the user completes the face check on the certify page.
        startFaceCheck(screen);
        // Requesting the certify page for the app's current biz number is what lets the next
        // result check pass; opening the stream sends the request, so the body is never read.
        InputStream page = new URL(gateway.certifyUrl(BaseApp.getInstance().getBizNo())).openStream();
        page.close();
        returnFromAlipay(screen);
        waitForDialog("业务办理成功！");
        assertEquals("人脸认证成功！", lastToast());
        // Exactly one submit, made after the pass, and none from the failed first attempt.
        assertEquals("[" + account.get("grzh").getAsString() + " 56120.5]", submitted.toString());
        clickDialogButton("确定");
        // Confirming the success dialog leads back to MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServerErrorOnTheFaceCheckResultClosesTheProgress() throws Exception {
        // Every request now gets HTTP 500, including the one QySlyzActivity sends on the deep
        // link; the test passes once no ProgressHUD is showing.
        serverAnswers(500, "error");
        start(QySlyzActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("payreturn://goods:2222/sxszgjj"))
                .setClass(BaseApp.getInstance(), QySlyzActivity.class));
        waitForNoProgress();
    }

    /** 开始认证, confirm the jump to Alipay; with no Alipay installed the app offers m.alipay.com. */
    private void startFaceCheck(ActivityController<YwblSfrzActivity> screen) {
        click(screen.get(), R.id.btn_tj);
        waitForDialog("是否跳转到支付宝进行认证");
        clickDialogButton("确定");
        waitForDialog("是否下载并安装支付宝完成认证?");
        clickDialogButton("好的");
        // No alipay app is present under Robolectric, so the web address is started instead; pause
        // and stop then mimic the user leaving for it.
        assertEquals("https://m.alipay.com", shadowOf(screen.get()).getNextStartedActivity().getDataString());
        screen.pause().stop();
    }

    /** Alipay's return deep link opens the screen the manifest names for it, then the business screen resumes. */
    private void returnFromAlipay(ActivityController<YwblSfrzActivity> screen) {
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("payreturn://goods:2222/sxszgjj"));
        back.setClassName(BaseApp.getInstance(),
                BaseApp.getInstance().getPackageManager().resolveActivity(back, 0).activityInfo.name);
        final QySlyzActivity check = start(QySlyzActivity.class, back);
        // QySlyzActivity finishes itself once it has the result, both when the check fails and
        // when it passes.
        waitUntil("the face check's result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return check.isFinishing();
            }
        });
        // Restarting and resuming the business screen is what makes it act on the result and
        // submit or not.
        screen.restart().resume();
    }
}
