/*
 * Runs the loan repayment screens under Robolectric against the test gateway, checking both what
 * they show and what the gateway's store holds afterwards. Screens are reached from the home repay
 * menu through DkzhActivity, or started directly with the extras an earlier step would pass. Where
 * a test must capture a request field, it overrides a handler with gateway.on. loan() and
 * agreement() return live JSON objects from the store, so every read reflects the latest change.
 * balance() opens a fresh loan detail so the loan balance is read as the app shows it.
 */
package com.melriza.sxszgjj.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melriza.sxszgjj.Activity.dk.DkzhActivity;
import com.melriza.sxszgjj.Activity.dk.LoanInfoActivity;
import com.melriza.sxszgjj.Activity.ywbl.DkywActivity;
import com.melriza.sxszgjj.Activity.ywbl.TqhkActivity;
import com.melriza.sxszgjj.Activity.ywbl.TqhkBfhkActivity;
import com.melriza.sxszgjj.Activity.ywbl.TqhkFinalActivity;
import com.melriza.sxszgjj.Activity.ywbl.TqhkyhdkActivity;
import com.melriza.sxszgjj.Activity.ywbl.WtkhcxActivity;
import com.melriza.sxszgjj.Activity.ywbl.WtkhqyActivity;
import com.melriza.sxszgjj.Activity.ywbl.WtkhqySecActivity;
import com.melriza.sxszgjj.AppTestBase;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.TitleSpinnerLayout;

import org.junit.Test;

import java.util.ArrayList;

import gateway.Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Early repayment by fund or bank deduction, the entrusted deduction agreement. */
public class RepayActivityTest extends AppTestBase {

    /**
     * The contract of the stored loan. openFromHome waits for it in the spinner, and the agreement
     * lookup is keyed by it.
     */
    private static final String CONTRACT = "61010020231220001";

    /**
     * The first stored loan; its phone and repayment account feed the screens that are started
     * directly.
     */
    private JsonObject loan() {
        return gateway.store().root().getAsJsonArray("loans").get(0).getAsJsonObject();
    }

    /**
     * The per-contract agreement entry whose dedprotoflag the tests read. "1" follows a signing
     * and "2" follows a release or cancellation.
     */
    private JsonObject agreement() {
        return gateway.store().root().getAsJsonObject("repay").getAsJsonObject("contracts").getAsJsonObject(CONTRACT);
    }

    /** The loan's balance as a later loan detail (LoanInfoActivity, 5071/A2003) shows it. */
    private String balance() {
        // A new detail screen is started on every call, so the value is reloaded rather than read
        // from a screen opened earlier.
        LoanInfoActivity info = start(LoanInfoActivity.class,
                new Intent(BaseApp.getInstance(), LoanInfoActivity.class).putExtra("jkhth", CONTRACT));
        // tv_zhye is read only after the scroll view shows, which these tests take as the sign
        // that the detail has loaded.
        waitShown(info, R.id.sv);
        return ((TextView) info.findViewById(R.id.tv_zhye)).getText().toString();
    }

    /** Home 还款业务 → HkywActivity → one of its rows → DkzhActivity → the contract's screen. */
    private <T extends Activity> T openFromHome(int row, Class<T> type) {
        DkzhActivity dkzh = fromRepayMenu(row, DkzhActivity.class);
        // The query button is pressed only once the contract is listed, so the next screen is
        // opened for this contract.
        waitUntil("the contract in the spinner", () -> texts(dkzh.findViewById(R.id.dkhth)).contains(CONTRACT));
        click(dkzh, R.id.btn_mxcx);
        return startNext(dkzh, type);
    }

    private void waitShown(Activity activity, int id) {
        // Polls until the view is VISIBLE; the tests use the screens' sv or lv becoming visible as
        // the sign that loaded data is on screen.
        waitUntil("view shown", () -> activity.findViewById(id).getVisibility() == View.VISIBLE);
    }

    private void choose(Activity activity, int id, int position) {
        ((TitleSpinnerLayout) activity.findViewById(id)).setSelection(position);
        // Spinner selection callbacks are posted, so idling the main looper runs the listener
        // before the caller types or clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitStarted(Activity activity) {
        // Peeking keeps the started intent queued for startNext.
        waitUntil("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void earlyRepaymentByFundDeductionLowersLoanAndFund() throws Exception {
        TqhkActivity tqhk = openFromHome(R.id.layout_tqhk, TqhkActivity.class);
        waitShown(tqhk, R.id.sv);
        // The list shows the minimum partial amount, 10312.5, before anything is chosen.
        assertTrue(texts(tqhk.findViewById(R.id.lv_1)).contains("10312.5"));
        // Position 2 is the partial repayment whose amount is typed. Position 1 repays in full, as
        // in the bank deduction test.
        choose(tqhk, R.id.tqhk_hklx, 2);
        // 20000 is above the 10312.5 minimum and a multiple of 10000, so both local checks pass.
        type(tqhk, R.id.et_hkje, "20000");
        click(tqhk, R.id.btn_next);
        faceStepAndSubmit(tqhk, "业务办理成功！");
        // 356226.58 less 20000 gives 336226.58 for the loan, while the fund balance falls from
        // 56000.00 to 36000.00.
        assertEquals("336226.58", balance());
        assertEquals("36000.00", account().get("balance").getAsString());
        assertEquals("0.00", agreement().get("newint").getAsString());
    }

    @Test
    public void earlyRepaymentInFullByBankDeductionSettlesTheLoan() throws Exception {
        TqhkyhdkActivity tqhk = openFromHome(R.id.layout_tqhkyh, TqhkyhdkActivity.class);
        waitShown(tqhk, R.id.sv);
        assertTrue(texts(tqhk.findViewById(R.id.lv_1)).contains("中国建设银行"));
        choose(tqhk, R.id.tqhk_hklx, 1);
        // Repaying in full fills the amount field with the whole 356226.58 owed.
        assertEquals("356226.58", texts(tqhk.findViewById(R.id.et_hkje)).get(0));
        click(tqhk, R.id.btn_next);
        faceStepAndSubmit(tqhk, "业务办理成功！");
        assertEquals("0.00", balance());
        assertEquals("06", loan().get("htzt").getAsString());
        // The fund balance stays at 56000.00 because the money comes from the bank account.
        assertEquals("56000.00", account().get("balance").getAsString());
    }

    @Test
    public void olderPartialRepaymentGoesThroughSmsCodeAndFundPassword() {
        logIn();
        // The extras are the ones the earlier steps would pass on, with the repayment account
        // taken from the stored loan.
        Intent intent = new Intent(BaseApp.getInstance(), TqhkBfhkActivity.class)
                .putExtra("loancontrnum", CONTRACT).putExtra("remainterms", "205").putExtra("repaymode", "01")
                .putExtra("totalamt", "356226.58").putExtra("amt", "10312.50").putExtra("repaytype", "3")
                .putExtra("agentbankcode", "105").putExtra("skzhhm", loan().get("hkzh").getAsString());
        TqhkBfhkActivity bfhk = start(TqhkBfhkActivity.class, intent);
        type(bfhk, R.id.et_hkje, "30000");
        // The next screen starts asynchronously, so waitStarted comes before startNext.
        click(bfhk, R.id.btn_xyb);
        waitStarted(bfhk);
        TqhkFinalActivity last = startNext(bfhk, TqhkFinalActivity.class);
        assertTrue(texts(last.findViewById(R.id.lv_1)).contains("中国建设银行"));
        click(last, R.id.btn_fsyzm);
        String phone = loan().get("sjhm").getAsString();
        // A disabled send button marks the code as sent. The code is then read from the gateway
        // for the loan's phone.
        waitUntil("the code sent", () -> !last.findViewById(R.id.btn_fsyzm).isEnabled());
        type(last, R.id.et_gjjmm, "123456");
        type(last, R.id.et_yzm, gateway.lastCode(phone));
        click(last, R.id.btn_tj);
        waitForDialog("提前还款业务办理成功!");
        clickDialogButton("确定");
        assertEquals(DkywActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
        // The 30000 paid comes off 356226.58, leaving 326226.58.
        assertEquals("326226.58", balance());
    }

    @Test
    public void agreementIsSignedWithTwoOrdersThenReleased() {
        WtkhqyActivity sign = openFromHome(R.id.layout_wtkhqy, WtkhqyActivity.class);
        // The button reads 签约 while nothing is signed. The release part below waits for 解除
        // instead.
        waitUntil("the agreement", () -> "签约".contentEquals(((Button) sign.findViewById(R.id.btn_next)).getText()));
        // The same order for borrower and co-borrower is refused before anything is sent.
        choose(sign, R.id.zhujiekuanren_dksx, 1);
        choose(sign, R.id.gongtongjiekuanren_dksx, 1);
        click(sign, R.id.btn_next);
        assertEquals("扣划顺序不能一致,请重新选择！", lastToast());
        // The flag is still "2", so the refusal happened before any request.
        assertEquals("2", agreement().get("dedprotoflag").getAsString());
        // A different order for the co-borrower passes the local check and is stored as that
        // side's dedseq.
        choose(sign, R.id.gongtongjiekuanren_dksx, 2);
        click(sign, R.id.btn_next);
        waitForDialog("委托扣划协议签订成功！");
        assertEquals("1", agreement().get("dedprotoflag").getAsString());
        assertEquals("2", agreement().getAsJsonObject("coBorrower").get("dedseq").getAsString());
        clickDialogButton("确定");
        // Confirming the success dialog returns to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(sign).getNextStartedActivity().getComponent().getClassName());

        // Started directly with the contract, so the screen loads the agreement just signed and
        // offers release.
        WtkhqyActivity release = start(WtkhqyActivity.class, new Intent(BaseApp.getInstance(), WtkhqyActivity.class).putExtra("jkhth", CONTRACT));
        waitUntil("the signed agreement", () -> "解除".contentEquals(((Button) release.findViewById(R.id.btn_next)).getText()));
        click(release, R.id.btn_next);
        waitForDialog("委托扣划协议解除成功！");
        assertEquals("2", agreement().get("dedprotoflag").getAsString());
    }

    @Test
    public void agreementSignedWithSmsCodeIsCancelled() {
        logIn();
        String phone = loan().get("sjhm").getAsString();
        // The extras are those an earlier step would send. The code goes to the loan's phone
        // number.
        WtkhqySecActivity sign = start(WtkhqySecActivity.class, new Intent(BaseApp.getInstance(), WtkhqySecActivity.class)
                .putExtra("msginfo", "委托扣划签约").putExtra("sjhm", phone).putExtra("loancontrnum", CONTRACT));
        click(sign, R.id.btn_fsyzm);
        waitUntil("the code sent", () -> !sign.findViewById(R.id.btn_fsyzm).isEnabled());
        type(sign, R.id.et_gjjmm, "123456");
        type(sign, R.id.et_yzm, gateway.lastCode(phone));
        click(sign, R.id.btn_tj);
        waitForDialog("委托扣划签约办理成功");
        // The SMS path signs the agreement just as the home path does.
        assertEquals("1", agreement().get("dedprotoflag").getAsString());

        WtkhcxActivity cancel = fromRepayMenu(R.id.layout_wtkhcx, WtkhcxActivity.class);
        waitShown(cancel, R.id.lv);
        assertTrue(texts(cancel.findViewById(R.id.lv_1)).contains(CONTRACT));
        click(cancel, R.id.btn_next);
        waitForDialog("您确定要撤销委托扣划业务吗？");
        clickDialogButton("确定");
        waitForDialog("委托扣划撤销办理成功");
        assertEquals("2", agreement().get("dedprotoflag").getAsString());
        // A fresh cancellation screen now finds no signed agreement and reports it in a dialog.
        start(WtkhcxActivity.class);
        waitForDialog("未查询到已签订的委托扣划协议");
    }

    @Test
    public void amountsBelowTheMinimumOffTheStepOrAboveTheFundAreRefused() {
        TqhkActivity tqhk = openFromHome(R.id.layout_tqhk, TqhkActivity.class);
        waitShown(tqhk, R.id.sv);
        choose(tqhk, R.id.tqhk_hklx, 2);
        type(tqhk, R.id.et_hkje, "10000");
        click(tqhk, R.id.btn_next);
        // 10000 is below the 10312.5 minimum. 25000 clears the minimum but is not a multiple of
        // 10000, so both are refused by toast.
        assertEquals("还款金额不能小于10312.5元", lastToast());
        type(tqhk, R.id.et_hkje, "25000");
        click(tqhk, R.id.btn_next);
        assertEquals("提取金额录入有误,请输入10000的整数倍金额!", lastToast());
        // In full the loan is more than the fund holds: the check (7011/A2704) refuses it.
        choose(tqhk, R.id.tqhk_hklx, 1);
        click(tqhk, R.id.btn_next);
        waitForDialog("公积金账户余额不足");
        // No next screen was started, and the detail still shows the untouched 355914.08.
        assertNull(shadowOf(tqhk).peekNextStartedActivity());
        assertEquals("355914.08", balance());
    }

    @Test
    public void aLonePointIsNoPartialAmount() {
        TqhkActivity tqhk = openFromHome(R.id.layout_tqhk, TqhkActivity.class);
        waitShown(tqhk, R.id.sv);
        choose(tqhk, R.id.tqhk_hklx, 2);
        // A lone point counts as an empty amount, on the fund screen and on the bank deduction
        // screen alike.
        type(tqhk, R.id.et_hkje, ".");
        click(tqhk, R.id.btn_next);
        assertEquals("请输入还款金额", lastToast());
        TqhkyhdkActivity bank = openFromHome(R.id.layout_tqhkyh, TqhkyhdkActivity.class);
        waitShown(bank, R.id.sv);
        choose(bank, R.id.tqhk_hklx, 2);
        type(bank, R.id.et_hkje, ".");
        click(bank, R.id.btn_next);
        assertEquals("请输入还款金额", lastToast());
    }

    @Test
    public void olderPartialAmountFieldReplacesTheSelectionAndTakesOnePoint() {
        // Started without extras, since only the amount field's input handling is exercised.
        TqhkBfhkActivity bfhk = start(TqhkBfhkActivity.class, new Intent(BaseApp.getInstance(), TqhkBfhkActivity.class));
        Editable amount = ((EditText) bfhk.findViewById(R.id.et_hkje)).getText();
        amount.append("30000");
        // Replacing characters 1 to 3 of "30000" with "5" gives "3" + "5" + "00" = "3500", so
        // replacement is accepted.
        amount.replace(1, 3, "5");
        assertEquals("3500", amount.toString());
        amount.clear();
        // Spannable input takes the same path as plain text. A point into an empty field is
        // dropped.
        amount.append(new SpannableString("."));
        assertEquals("", amount.toString());
        amount.append("12");
        amount.append(new SpannableString("."));
        // A second point is refused, leaving "12.".
        amount.append(new SpannableString("."));
        assertEquals("12.", amount.toString());
        // ".5" contains a point while one is already present, so the whole append is dropped, not
        // only its point.
        amount.append(".5");
        assertEquals("12.", amount.toString());
        amount.clear();
        // Text carrying two points is refused as a whole, leaving the field empty.
        amount.append("1.2.3");
        assertEquals("", amount.toString());
    }

    @Test
    public void olderRepaymentSendsTheAmountWithoutSeparatorsInBothFields() {
        logIn();
        String phone = loan().get("sjhm").getAsString();
        String[] sent = new String[1];
        // The handler records the amount field the screen sends and answers success. Nothing else
        // in the request is checked.
        gateway.on("A3414", "5382", request -> {
            sent[0] = request.ybm("repaytolamt");
            return Gateway.ok();
        });
        TqhkFinalActivity last = start(TqhkFinalActivity.class, new Intent(BaseApp.getInstance(), TqhkFinalActivity.class)
                .putExtra("sjhm", phone).putExtra("repaytolamt", "30,000.00").putExtra("list", new ArrayList<CommonBean>()));
        click(last, R.id.btn_fsyzm);
        waitUntil("the code sent", () -> !last.findViewById(R.id.btn_fsyzm).isEnabled());
        type(last, R.id.et_gjjmm, "123456");
        type(last, R.id.et_yzm, gateway.lastCode(phone));
        click(last, R.id.btn_tj);
        waitForDialog("提前还款业务办理成功!");
        // The separator is gone from what was sent: "30,000.00" becomes "30000.00".
        assertEquals("30000.00", sent[0]);
    }

    @Test
    public void releasingTheAgreementChecksWithTheScreensInstance() {
        logIn();
        // Setting the stored flag to "1" makes the screen open in release mode without a signing
        // step first.
        agreement().addProperty("dedprotoflag", "1");
        String[] sent = new String[1];
        gateway.on("A2704", "5088", request -> {
            sent[0] = request.ybm("instance");
            // Failing with a gateway error makes the screen show that message in a dialog, which
            // the test waits for.
            return Gateway.fail("E90065", "业务已失效,请重新办理");
        });
        WtkhqyActivity release = start(WtkhqyActivity.class, new Intent(BaseApp.getInstance(), WtkhqyActivity.class).putExtra("jkhth", CONTRACT));
        waitUntil("the signed agreement", () -> "解除".contentEquals(((Button) release.findViewById(R.id.btn_next)).getText()));
        click(release, R.id.btn_next);
        waitForDialog("业务已失效,请重新办理");
        // The request carried exactly the instance value the store holds for this agreement.
        assertEquals(agreement().get("instance").getAsString(), sent[0]);
    }
}
