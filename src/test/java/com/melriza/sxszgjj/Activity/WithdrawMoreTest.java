/*
 * Each test logs in, opens a withdrawal screen, fills payee bank and account, answers the amount
 * dialog and hands over to faceStepAndSubmit. It then checks the fund balance in the gateway's
 * store, which starts at 56000.00. Screens that end with an SMS step are started directly through
 * confirmBySms with the extras an earlier step would pass. closingAmount recomputes balance plus
 * interest in BigDecimal, so the dialog's amount can be matched to the fen. The expected amount
 * depends on today's date. Retirement also needs the stored account state changed by sealAccount
 * before logging in.
 */
package com.melriza.sxszgjj.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melriza.sxszgjj.Activity.ywbl.CgcjdjtqActivity;
import com.melriza.sxszgjj.Activity.ywbl.ChSdtqActivity;
import com.melriza.sxszgjj.Activity.ywbl.LtxtqActivity;
import com.melriza.sxszgjj.Activity.ywbl.LtxtqFinalActivity;
import com.melriza.sxszgjj.Activity.ywbl.LzfxtqFinalActivity;
import com.melriza.sxszgjj.Activity.ywbl.TqywActivity;
import com.melriza.sxszgjj.Activity.ywbl.WyftqActivity;
import com.melriza.sxszgjj.AppTestBase;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.TitleSpinnerLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Withdrawals from the 提取业务 tiles (TqywActivity) through the face step to the
 * gateway's submit: commercial loan, property fee, retirement, settling abroad;
 * leaving the job and the retirement SMS variant, started by the host.
 */
public class WithdrawMoreTest extends AppTestBase {

    /**
     * Read from the store, not from a screen, so it shows what the gateway booked.
     */
    private String balance() {
        return account().get("balance").getAsString();
    }

    /** Opens 提取业务 and the tile, and waits until the screen shows the account. */
    private <T extends Activity> T open(int tile, Class<T> type) {
        TqywActivity tqyw = start(TqywActivity.class);
        click(tqyw, tile);
        T screen = startNext(tqyw, type);
        // The scroll view turns visible once the account is shown. The retirement refusal test
        // shows it stays GONE when the screen is refused.
        waitUntil("the account", () -> screen.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
        return screen;
    }

    private void pick(Activity screen, int spinner, int position) {
        ((TitleSpinnerLayout) screen.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the amount dialog (when it has a field) and confirms it. */
    private void confirmAmount(String shown, String amount) {
        waitForDialog(shown);
        // Null is for dialogs that show a fixed amount and have no field to type into.
        if (amount != null) {
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_tqje)).setText(amount);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Idling after the click lets the dialog's handler start the next step before
        // faceStepAndSubmit runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SMS-confirmed last step the host starts (LtxtqFinal, LzfxtqFinal): code, password, submit. */
    private void confirmBySms(Class<? extends Activity> type, String drawamt, String success) {
        // The code goes to the account's phone, and the password typed is the stored fund
        // password, so both checks pass.
        String phone = account().get("phone").getAsString();
        Activity screen = start(type, new Intent(BaseApp.getInstance(), type)
                .putExtra("msginfo", "提取").putExtra("sjhm", phone).putExtra("drawamt", drawamt));
        click(screen, R.id.btn_fsyzm);
        waitUntil("the code sent", () -> !screen.findViewById(R.id.btn_fsyzm).isEnabled());
        type(screen, R.id.et_gjjmm, account().get("fundPassword").getAsString());
        type(screen, R.id.et_yzm, gateway.lastCode(phone));
        click(screen, R.id.btn_tj);
        waitForDialog(success);
    }

    /** The balance plus the closing interest 5041/A3407 gives: 1.5% a year (360 days) since the last 30 June. */
    private static BigDecimal closingAmount(BigDecimal balance) {
        LocalDate today = LocalDate.now();
        LocalDate settled = LocalDate.of(today.getYear(), 6, 30);
        // The start is this year's 30 June if that is today or earlier, otherwise last year's. On
        // 15 March it is the previous 30 June.
        if (settled.isAfter(today)) {
            settled = settled.minusYears(1);
        }
        // Interest is balance × 0.015 × days ÷ 360, rounded half up to two places before the add.
        // For example, 50000.00 over 100 days gives 750 × 100 ÷ 360 = 208.33, so 50208.33.
        return balance.add(balance.multiply(new BigDecimal("0.015"))
                .multiply(BigDecimal.valueOf(ChronoUnit.DAYS.between(settled, today)))
                .divide(new BigDecimal("360"), 2, RoundingMode.HALF_UP));
    }

    /** Logs in, opens 物业费提取 from the given row and fills in the payee account and the floor area. */
    private WyftqActivity propertyFee(int row, String account, String area) {
        logIn();
        TqywActivity tqyw = start(TqywActivity.class);
        click(tqyw, row);
        WyftqActivity screen = startNext(tqyw, WyftqActivity.class);
        waitUntil("the account", () -> screen.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
        type(screen, R.id.et_skryhzh, account);
        pick(screen, R.id.zllb, 2);
        type(screen, R.id.et_bdcqzsbh, "0012345");
        type(screen, R.id.et_fwmj, area);
        // Clicking next brings up the amount dialog, which each caller waits for itself.
        click(screen, R.id.btn_next);
        return screen;
    }

    /** Seals the account (state "02"), as retirement requires. */
    private void sealAccount() {
        // Edits the stored person record, keyed by ID number, directly. It must run before login
        // so the gateway sees the sealed state.
        gateway.store().root().getAsJsonObject("withdraw").getAsJsonObject("people")
                .getAsJsonObject(account().get("certinum").getAsString()).addProperty("grzhzt", "02");
    }

    @Test
    public void repayCommercialLoan() throws Exception {
        logIn();
        ChSdtqActivity screen = open(R.id.layout_chsdtq, ChSdtqActivity.class);
        pick(screen, R.id.spinner_skrkhyh, 4);
        type(screen, R.id.skryhzh, "6217000010012345678");
        type(screen, R.id.et_sddkhtbh, "SD2018061500123");
        click(screen, R.id.button_find);
        // The query fills both last year's repayments and the loan total. The wait is on the
        // former, and the latter is asserted once it is there.
        waitUntil("last year's repayments", () -> "38400.00".equals(
                ((TextView) screen.findViewById(R.id.skrsynhkze)).getText().toString()));
        assertEquals("600000.00", ((TextView) screen.findViewById(R.id.skrsddkze)).getText().toString());
        click(screen, R.id.btn_next);
        // 30000 is within the 38400.00 available, and the fund goes from 56000.00 to 26000.00.
        confirmAmount("可提取金额 :38400.00元", "30000");
        faceStepAndSubmit(screen, "业务办理成功！");
        assertEquals("26000.00", balance());
    }

    @Test
    public void propertyFeeOneStepTakesMultiplesOf100() throws Exception {
        WyftqActivity screen = propertyFee(R.id.layout_ybbj_wyftq, "6217000010012345678", "100");
        // 100 of area offers 1920.00. The other property test gets 2419.20 for 126, and both are
        // 19.20 times the area.
        waitForDialog("可提取金额 :1920.00");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_tqje)).setText("1950");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // 1950 is not a multiple of 100, so it is refused by toast. The dialog is then answered
        // with 1900, leaving 54100.00.
        assertEquals("提取金额录入有误,请输入100的整数倍金额!", lastToast());
        confirmAmount("可提取金额 :1920.00", "1900");
        faceStepAndSubmit(screen, "业务办理成功！");
        assertEquals("54100.00", balance());
    }

    @Test
    public void propertyFeePreHandledPaysTheTypedAccount() throws Exception {
        WyftqActivity screen = propertyFee(R.id.layout_ybl_wyftq, "6222020200112233445", "126");
        confirmAmount("可提取金额 :2419.20", "2400");
        Intent handedOver = faceStepAndSubmit(screen, "业务办理成功！");
        // The payee account typed on the form is what the face step receives as matename.
        assertEquals("6222020200112233445", handedOver.getStringExtra("matename"));
        assertEquals("53600.00", balance());
    }

    @Test
    public void retirementTakesBalanceAndClosingInterest() throws Exception {
        sealAccount();
        logIn();
        // The SMS variant first takes 6000.00, leaving 50000.00 as the balance the closing amount
        // is built on.
        confirmBySms(LtxtqFinalActivity.class, "6000.00", "离退休提取业务办理成功!");
        assertEquals("50000.00", balance());
        LtxtqActivity screen = open(R.id.layout_ltxtq, LtxtqActivity.class);
        pick(screen, R.id.spinner_skrkhyh, 4);
        type(screen, R.id.et_skryhzh, "6217000010012345678");
        click(screen, R.id.btn_next);
        String amount = closingAmount(new BigDecimal(balance())).toPlainString();
        confirmAmount("提取金额 :" + amount, null);
        Intent handedOver = faceStepAndSubmit(screen, "业务办理成功！");
        // The face step receives exactly the dialog's amount, and the whole balance is then drawn
        // down to 0.00.
        assertEquals(amount, handedOver.getStringExtra("drawamt"));
        assertEquals("0.00", balance());
    }

    @Test
    public void retirementClosingAmountIsToTheFenWhereDoublesAreNot() throws Exception {
        // A balance whose sum with its interest in doubles comes out above the sum, as
        // 51337.020000000004 does for 51337.02.
        BigDecimal balance = new BigDecimal("51300.00");
        // Raises the balance a fen at a time until the double sum of balance and interest prints
        // larger than the exact BigDecimal sum. That balance then shows whether the screen keeps
        // the amount to the fen. Both calls use today's date.
        while (new BigDecimal(Double.toString(balance.doubleValue()
                + closingAmount(balance).subtract(balance).doubleValue())).compareTo(closingAmount(balance)) <= 0) {
            balance = balance.add(new BigDecimal("0.01"));
        }
        // The found balance goes into the store before login so the screen loads it.
        account().addProperty("balance", balance.toPlainString());
        String amount = closingAmount(balance).toPlainString();
        sealAccount();
        logIn();
        LtxtqActivity screen = open(R.id.layout_ltxtq, LtxtqActivity.class);
        pick(screen, R.id.spinner_skrkhyh, 4);
        type(screen, R.id.et_skryhzh, "6217000010012345678");
        click(screen, R.id.btn_next);
        waitForDialog("提取金额 :");
        // The dialog must show the exact sum, not the longer form the double addition would print.
        assertEquals("提取金额 :" + amount,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ktqje)).getText().toString());
        // The dialog was already awaited, so the prefix alone is enough to find it again.
        confirmAmount("提取金额 :", null);
        Intent handedOver = faceStepAndSubmit(screen, "业务办理成功！");
        assertEquals(amount, handedOver.getStringExtra("drawamt"));
        assertEquals("0.00", balance());
    }

    @Test
    public void retirementRefusedUnlessTheAccountIsSealed() {
        logIn();
        TqywActivity tqyw = start(TqywActivity.class);
        click(tqyw, R.id.layout_ltxtq);
        LtxtqActivity screen = startNext(tqyw, LtxtqActivity.class);
        // Without sealAccount the account does not qualify. Confirming the dialog closes the
        // screen without the account ever being shown.
        waitForDialog("当前账户不符合办理该业务条件，请确认后再试！");
        clickDialogButton("确定");
        assertTrue(screen.isFinishing());
        assertEquals(View.GONE, screen.findViewById(R.id.sv).getVisibility());
    }

    @Test
    public void settlingAbroad() throws Exception {
        logIn();
        CgcjdjtqActivity screen = open(R.id.layout_cgdjtq, CgcjdjtqActivity.class);
        pick(screen, R.id.spinner_skrkhyh, 4);
        type(screen, R.id.et_skryhzh, "6217000010012345678");
        click(screen, R.id.btn_next);
        String amount = closingAmount(new BigDecimal(balance())).toPlainString();
        confirmAmount("提取金额 :" + amount, null);
        Intent handedOver = faceStepAndSubmit(screen, "您预办理的业务已经提交成功，请及时携带相关材料到中心柜台办理！");
        // This variant hands the amount over as grzhye and ends with a different success message.
        assertEquals(amount, handedOver.getStringExtra("grzhye"));
        assertEquals("0.00", balance());
    }

    @Test
    public void leavingTheJob() {
        logIn();
        // 6000.00 taken from 56000.00 leaves 50000.00.
        confirmBySms(LzfxtqFinalActivity.class, "6000.00", "离职返乡提取业务办理成功!");
        assertEquals("50000.00", balance());
    }
}
