/*
 * Covers GjywActivity's sub-screens reached from the More page: the deposit certificate, the
 * personal info form and the phone link form. Each test opens a screen, waits for its content view
 * to turn visible, drives the input, then checks both the dialog text and what the gateway stored,
 * so a change is judged by what the server kept. The failing-server tests set the error reply just
 * before the submit, so only that request fails.
 */
package com.melriza.sxszgjj.Activity;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melriza.sxszgjj.Activity.ywbl.GjywActivity;
import com.melriza.sxszgjj.Activity.ywbl.GrzfgjjJczmActivity;
import com.melriza.sxszgjj.Activity.ywbl.TeltoGjjActivity;
import com.melriza.sxszgjj.Activity.ywbl.ZgxxbgActivity;
import com.melriza.sxszgjj.AppTestBase;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.R;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** GjywActivity's screens: deposit certificate, personal info change, linking a phone. */
public class GjywActivityTest extends AppTestBase {

    /**
     * Same lookup as in the account tests: the logged-in account's certinum keys the person under
     * fund/people.
     */
    private JsonObject person() {
        return gateway.store().root().getAsJsonObject("fund").getAsJsonObject("people")
                .getAsJsonObject(account().get("certinum").getAsString());
    }

    /**
     * Polls instead of asserting at once, because the screens fill in after their reply arrives;
     * id is the container each screen shows once it has loaded.
     */
    private void waitVisible(final android.app.Activity activity, final int id) {
        waitUntil("the loaded screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Called twice in one test: the second call reopens the form from the same GjywActivity to see
     * what a fresh read returns.
     */
    private ZgxxbgActivity openPersonalInfo(GjywActivity gjyw) {
        click(gjyw, R.id.layout_zgxxbg);
        ZgxxbgActivity zgxxbg = startNext(gjyw, ZgxxbgActivity.class);
        waitVisible(zgxxbg, R.id.sv);
        return zgxxbg;
    }

    @Test
    public void depositCertificateShowsTheAccount() {
        GjywActivity gjyw = fromMore("归集业务", GjywActivity.class);
        click(gjyw, R.id.layout_jczm);
        GrzfgjjJczmActivity jczm = startNext(gjyw, GrzfgjjJczmActivity.class);
        waitVisible(jczm, R.id.layout_bg);
        List<String> rows = texts(jczm.findViewById(R.id.lv_1));
        // Labels and values come as neighbours in the texts list, so each value is read one index
        // past its label.
        assertEquals(account().get("balance").getAsString(), rows.get(rows.indexOf("账户余额") + 1));
        assertEquals("正常", rows.get(rows.indexOf("账户状态") + 1));
        assertEquals("有", rows.get(rows.indexOf("提取情况") + 1));
        assertEquals("无", rows.get(rows.indexOf("贷款情况") + 1));
    }

    @Test
    public void personalInfoChangeShowsOnTheNextRead() {
        GjywActivity gjyw = fromMore("归集业务", GjywActivity.class);
        ZgxxbgActivity zgxxbg = openPersonalInfo(gjyw);
        assertEquals(account().get("phone").getAsString(), texts(zgxxbg.findViewById(R.id.telinfo)).get(0));
        assertEquals("男", texts(zgxxbg.findViewById(R.id.sexinfo)).get(0));
        // Both fields are typed so the submit carries a new address and postcode. Only jtzz is
        // checked in the store; the postcode is checked on the reopened form.
        type(zgxxbg, R.id.et_house, "西安市未央区凤城八路99号");
        type(zgxxbg, R.id.et_yzbm, "710016");
        click(zgxxbg, R.id.button_tj);
        waitForDialog("个人基本信息变更成功");
        assertEquals("西安市未央区凤城八路99号", person().get("jtzz").getAsString());

        ZgxxbgActivity again = openPersonalInfo(gjyw);
        // The reopened form must prefill its fields from the stored record, since it is a new
        // activity that has not seen the earlier input.
        assertEquals("西安市未央区凤城八路99号", ((TextView) again.findViewById(R.id.et_house)).getText().toString());
        assertEquals("710016", ((TextView) again.findViewById(R.id.et_yzbm)).getText().toString());
    }

    @Test
    public void personalInfoChangeWithAFailingServerSaysNothingCameBack() throws Exception {
        ZgxxbgActivity zgxxbg = openPersonalInfo(fromMore("归集业务", GjywActivity.class));
        type(zgxxbg, R.id.et_house, "西安市未央区凤城八路99号");
        // Set after the form has loaded, so the load succeeds and only the submit gets the 500.
        serverAnswers(500, "error");
        click(zgxxbg, R.id.button_tj);
        waitForDialog("返回数据为空！");
    }

    @Test
    public void linkingAPhoneWithAFailingServerClosesTheProgress() throws Exception {
        GjywActivity gjyw = fromMore("归集业务", GjywActivity.class);
        click(gjyw, R.id.layout_phonetogjj);
        TeltoGjjActivity telto = startNext(gjyw, TeltoGjjActivity.class);
        // The code is typed without one being sent, because only the progress closing on the
        // failed request is checked.
        type(telto, R.id.et_jymm, "Wrong@1234");
        type(telto, R.id.et_ywmm, "13700001111");
        type(telto, R.id.et_yzm, "123456");
        serverAnswers(500, "error");
        click(telto, R.id.findpsd_next);
        waitForNoProgress();
    }

    @Test
    public void linkingAPhoneRefusesAWrongTransactionPasswordThenLinks() {
        GjywActivity gjyw = fromMore("归集业务", GjywActivity.class);
        click(gjyw, R.id.layout_phonetogjj);
        TeltoGjjActivity telto = startNext(gjyw, TeltoGjjActivity.class);
        String phone = "13700001111";
        type(telto, R.id.et_jymm, "Wrong@1234");
        type(telto, R.id.et_ywmm, phone);
        // Sending a code first lets gateway.lastCode return the code for this phone.
        click(telto, R.id.btn_fsyzm);
        waitForDialog("获取成功");
        clickDialogButton("确定");
        type(telto, R.id.et_yzm, gateway.lastCode(phone));
        click(telto, R.id.findpsd_next);
        waitForDialog("交易密码错误,请重新输入！");
        clickDialogButton("确定");
        // The refused attempt must leave the stored phone unchanged.
        assertTrue(!phone.equals(account().get("phone").getAsString()));

        // Only the transaction password is retyped; the phone and code typed earlier stay in the
        // form.
        type(telto, R.id.et_jymm, account().get("password").getAsString());
        click(telto, R.id.findpsd_next);
        waitForDialog("关联成功!");
        assertEquals(phone, account().get("phone").getAsString());
        // The app-wide phone in BaseApp is updated as well, not only the server's record.
        assertEquals(phone, BaseApp.getInstance().getPhone());
        clickDialogButton("确定");
        // Confirming the success dialog leads back to MainActivity.
        startNext(telto, MainActivity.class);
    }
}
