/*
 * Tests the loan business forms: the two-step application, the repayment method and account
 * changes, and the borrower contact change. Each form is filled through its views. Bad input is
 * submitted first and the toast or dialog is read, then the good input is sent and the gateway's
 * stored loan is checked. SMS codes are read back from the gateway for the account's phone, so
 * they match what the server expects.
 */
package com.melriza.sxszgjj.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melriza.sxszgjj.Activity.dk.DhbgActivity;
import com.melriza.sxszgjj.Activity.dk.HkfsbgActivity;
import com.melriza.sxszgjj.Activity.dk.HkfsbgFinalActivity;
import com.melriza.sxszgjj.Activity.dk.HkfsbgSecActivity;
import com.melriza.sxszgjj.Activity.dk.HkzhbgActivity;
import com.melriza.sxszgjj.Activity.dk.HkzhbgSecActivity;
import com.melriza.sxszgjj.Activity.dk.JkrlxfsxgActivity;
import com.melriza.sxszgjj.Activity.ywbl.Dksl2Activity;
import com.melriza.sxszgjj.Activity.ywbl.DkslActivity;
import com.melriza.sxszgjj.Activity.ywbl.DkywActivity;
import com.melriza.sxszgjj.AppTestBase;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.EditTextLayout;
import com.melriza.sxszgjj.View.TitleSpinnerLayout;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The loan application, and the repayment method, account and contact changes. */
public class LoanBusinessActivityTest extends AppTestBase {

    /**
     * The seeded loan at index 0; a new application is appended after it at index 1.
     */
    private JsonObject loan() {
        return gateway.store().root().getAsJsonArray("loans").get(0).getAsJsonObject();
    }

    /**
     * The selection change reaches the screen through posted tasks, so idling the main looper runs
     * its listener before the next step reads the form.
     */
    private void select(Activity activity, int id, int position) {
        ((TitleSpinnerLayout) activity.findViewById(id)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView waitList(Activity activity, int id) {
        final ListView list = (ListView) activity.findViewById(id);
        waitUntil("list filled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return list;
    }

    /** Clicks the send-code button and types the code the gateway sent to the phone. */
    private void getCode(Activity activity, int button, int field) {
        final String phone = account().get("phone").getAsString();
        // The last code before the click, possibly null, lets the wait tell a fresh code from one
        // sent by an earlier step.
        final String before = gateway.lastCode(phone);
        click(activity, button);
        waitUntil("an SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gateway.lastCode(phone) != null && !gateway.lastCode(phone).equals(before);
            }
        });
        type(activity, field, gateway.lastCode(phone));
    }

    @Test
    public void loanApplicationChecksAmountsAndIsStored() {
        DkywActivity menu = fromMore("贷款业务", DkywActivity.class);
        click(menu, R.id.layout_gjjdksq);
        DkslActivity first = startNext(menu, DkslActivity.class);
        // Position 2 of spinner_gjjdkbz leaves out the co-borrower, as the test below shows with
        // its empty extras.
        select(first, R.id.spinner_gjjdkbz, 2);
        click(first, R.id.btn_next);
        Dksl2Activity form = startNext(first, Dksl2Activity.class);
        select(form, R.id.spinner_dntdk, 1);
        type(form, R.id.et_fwzj, "1000000");
        // A down payment of 1200000 is above the 1000000 price, so it must be refused first.
        type(form, R.id.et_gfsfk, "1200000");
        type(form, R.id.et_wqhth, "WQ2026-0018");
        type(form, R.id.et_dksqje, "500000");
        type(form, R.id.et_dksqqx, "20");
        click(form, R.id.btn_tj);
        assertEquals("首付款不能大于房屋总价！", lastToast());
        type(form, R.id.et_gfsfk, "300000");
        // 505000 is 50.5 times 10000, so it is refused; 500000, exactly 50 times, passes.
        type(form, R.id.et_dksqje, "505000");
        click(form, R.id.btn_tj);
        assertEquals("申请金额录入有误,请输入10000的整数倍金额!", lastToast());
        type(form, R.id.et_dksqje, "500000");
        click(form, R.id.btn_tj);
        waitForDialog("公积金贷款申请成功！");
        clickDialogButton("确定");
        startNext(form, MainActivity.class);

        JsonObject application = gateway.store().root().getAsJsonArray("loans").get(1).getAsJsonObject();
        assertEquals("500000.00", application.get("dkje").getAsString());
        // A term of 20 typed into et_dksqqx is stored as dkqs 240, twelve per year, and the new
        // application gets htzt 01.
        assertEquals("240", application.get("dkqs").getAsString());
        assertEquals("01", application.get("htzt").getAsString());
        assertEquals("WQ2026-0018", application.get("wqhth").getAsString());
    }

    /** 更多 → 贷款业务 → 公积金贷款申请, its first step. */
    private DkslActivity applicationFirstStep() {
        DkywActivity menu = fromMore("贷款业务", DkywActivity.class);
        click(menu, R.id.layout_gjjdksq);
        return startNext(menu, DkslActivity.class);
    }

    @Test
    public void loanApplicationWithoutCoBorrowerDropsTheTypedCoBorrower() {
        DkslActivity first = applicationFirstStep();
        // Position 1 shows the co-borrower fields. After they are filled, switching to 2 must
        // leave the extras for the next step empty.
        select(first, R.id.spinner_gjjdkbz, 1);
        type(first, R.id.et_gtjkrzjhm, "610102199001011234");
        type(first, R.id.et_gtjkrxm, "李四");
        select(first, R.id.spinner_gtjkrxb, 2);
        select(first, R.id.spinner_gjjdkbz, 2);
        click(first, R.id.btn_next);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals("", next.getStringExtra("gtjkrzjhm"));
        assertEquals("", next.getStringExtra("gtjkrxm"));
        assertEquals("", next.getStringExtra("gtjkrxb"));
    }

    @Test
    public void loanApplicationTakesALonePointAsNoAmount() {
        DkslActivity first = applicationFirstStep();
        select(first, R.id.spinner_gjjdkbz, 2);
        click(first, R.id.btn_next);
        Dksl2Activity form = startNext(first, Dksl2Activity.class);
        select(form, R.id.spinner_dntdk, 1);
        // A lone point must count as no value for both the price and the amount, and draw the same
        // toasts as a blank field.
        type(form, R.id.et_fwzj, ".");
        type(form, R.id.et_gfsfk, "300000");
        type(form, R.id.et_wqhth, "WQ2026-0018");
        type(form, R.id.et_dksqje, "500000");
        type(form, R.id.et_dksqqx, "20");
        click(form, R.id.btn_tj);
        assertEquals("请输入房屋总价！", lastToast());
        type(form, R.id.et_fwzj, "1000000");
        type(form, R.id.et_dksqje, ".");
        click(form, R.id.btn_tj);
        assertEquals("请输入贷款申请金额！", lastToast());
    }

    @Test
    public void repaymentMethodChangeNeedsTheFundPasswordThenFlipsTheMethod() {
        HkfsbgActivity first = fromRepayMenu(R.id.layout_hkfsbg, HkfsbgActivity.class);
        // The current method 等额本息 is listed first; the second step then offers the other method
        // and a masked phone.
        assertTrue(texts(waitList(first, R.id.lv_1)).contains("等额本息"));
        click(first, R.id.btn_next);
        HkfsbgSecActivity second = startNext(first, HkfsbgSecActivity.class);
        assertEquals("等额本金", ((TextView) second.findViewById(R.id.tv_xhkfs)).getText().toString());
        assertEquals("139****4567", ((TextView) second.findViewById(R.id.et_ylsjh)).getText().toString());
        click(second, R.id.btn_tj);
        assertEquals("请输入变更原因", lastToast());
        type(second, R.id.et_bgyy, "收入变化");
        // 654321 is the wrong fund password, so hkfs must stay 01 after the refusal. 123456 then
        // passes and changes it to 02.
        type(second, R.id.et_gjjmm, "654321");
        getCode(second, R.id.btn_fsyzm, R.id.et_yzm);
        click(second, R.id.btn_tj);
        waitForDialog("公积金密码错误");
        clickDialogButton("确定");
        assertEquals("01", loan().get("hkfs").getAsString());
        type(second, R.id.et_gjjmm, "123456");
        click(second, R.id.btn_tj);
        waitForDialog("还款方式变更成功");
        clickDialogButton("确定");
        startNext(second, DkywActivity.class);
        assertEquals("02", loan().get("hkfs").getAsString());
    }

    @Test
    public void repaymentMethodChangeWithItsOwnCodeReturnsToTheChangeMenu() {
        logIn();
        // Starts the final step directly with the extras the earlier steps would pass; newhkfs 02
        // is the value the store must end with.
        Intent intent = new Intent(BaseApp.getInstance(), HkfsbgFinalActivity.class);
        intent.putExtra("yhkfs", "等额本息");
        intent.putExtra("newhkfs", "02");
        intent.putExtra("loanhth", loan().get("jkhtbh").getAsString());
        intent.putExtra("bgyy", "收入变化");
        HkfsbgFinalActivity last = start(HkfsbgFinalActivity.class, intent);
        type(last, R.id.et_gjjmm, "123456");
        // This screen sends its code from tv_fs instead of a separate button.
        getCode(last, R.id.tv_fs, R.id.et_yzm);
        click(last, R.id.btn_tj);
        waitForDialog("还款方式变更办理成功");
        clickDialogButton("确定");
        startNext(last, DhbgActivity.class);
        assertEquals("02", loan().get("hkfs").getAsString());
    }

    @Test
    public void repaymentAccountChangeStoresTheNewAccount() {
        HkzhbgActivity first = fromRepayMenu(R.id.layout_hkzhbg, HkzhbgActivity.class);
        waitList(first, R.id.lv_1);
        click(first, R.id.btn_next);
        HkzhbgSecActivity second = startNext(first, HkzhbgSecActivity.class);
        // The second step lists the current repayment account before the new one is typed.
        assertTrue(texts(second.findViewById(R.id.lv_1)).contains("6217000010012345678"));
        type(second, R.id.et_xhkzh, "6222020200112233445");
        type(second, R.id.et_gjjmm, "123456");
        getCode(second, R.id.btn_fsyzm, R.id.et_yzm);
        click(second, R.id.btn_tj);
        waitForDialog("还款账户变更成功");
        assertEquals("6222020200112233445", loan().get("hkzh").getAsString());
    }

    @Test
    public void contactChangeAsksForTheSmsCode() {
        DhbgActivity menu = fromMore("贷后变更", DhbgActivity.class);
        click(menu, R.id.layout_jkrlxfsxg);
        JkrlxfsxgActivity form = startNext(menu, JkrlxfsxgActivity.class);
        // An empty form is refused first because the code is missing.
        click(form, R.id.jkrlxfsxg_tj);
        assertEquals("短信验证码不能为空", lastToast());
        int[] fields = {R.id.jkrlxfsxg_dwdh, R.id.jkrlxfsxg_jtdh, R.id.jkrlxfsxg_jtzz, R.id.jkrlxfsxg_email,
                R.id.jkrlxfsxg_lxr, R.id.jkrlxfsxg_lxrdh};
        String[] keys = {"dwdh", "jtdh", "jtzz", "email", "lxr", "lxrdh"};
        String[] typed = {"0575-85120001", "0575-85120002", "越城区解放北路100号", "lijianhua@example.com", "李明", "13800001111"};
        // setInfo fills each EditTextLayout; keys[i] names the loan field that must end up holding
        // typed[i].
        for (int i = 0; i < fields.length; i++) {
            ((EditTextLayout) form.findViewById(fields[i])).setInfo(typed[i]);
        }
        final Button send = (Button) form.findViewById(R.id.jkrlxfsxg_getyzm);
        click(form, R.id.jkrlxfsxg_getyzm);
        // The button turning disabled shows that the send went through and its countdown began, so
        // a code is stored for the phone.
        waitUntil("the countdown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !send.isEnabled();
            }
        });
        EditTextLayout code = (EditTextLayout) form.findViewById(R.id.jkrlxfsxg_dxyzm);
        String sent = gateway.lastCode(account().get("phone").getAsString());
        // Appending a digit makes the code wrong, and the refused submit must leave the loan
        // without lxr.
        code.setInfo(sent + "0");
        click(form, R.id.jkrlxfsxg_tj);
        waitForDialog("短信验证码错误");
        clickDialogButton("确定");
        assertFalse(loan().has("lxr"));
        code.setInfo(sent);
        click(form, R.id.jkrlxfsxg_tj);
        waitForDialog("借款人联系方式修改成功");
        for (int i = 0; i < keys.length; i++) {
            assertEquals(typed[i], loan().get(keys[i]).getAsString());
        }
    }
}
