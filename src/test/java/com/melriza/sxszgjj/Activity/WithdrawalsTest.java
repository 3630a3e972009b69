/*
 * Drives each withdrawal job end to end from the home 提取业务 tile. open() reaches the job's screen
 * and waits for the account to arrive. The form is then filled with payee(), type() and pick(),
 * and AppTestBase's faceStepAndSubmit() carries the face step through to the success dialog.
 * Results are checked against the gateway's stored account, which starts every test at a balance
 * of 56000.00, so each expected balance is 56000.00 minus the confirmed amount. Some tests change
 * the gateway's store or handlers before logIn() to steer what the screens are told.
 */
package com.melriza.sxszgjj.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melriza.sxszgjj.Activity.ywbl.ChgjjdktqActivity;
import com.melriza.sxszgjj.Activity.ywbl.ChydgjjdktqActivity;
import com.melriza.sxszgjj.Activity.ywbl.FjzzftqActivity;
import com.melriza.sxszgjj.Activity.ywbl.GmzzftqActivity;
import com.melriza.sxszgjj.Activity.ywbl.TqywActivity;
import com.melriza.sxszgjj.Activity.ywbl.ZftqActivity;
import com.melriza.sxszgjj.Activity.ywbl.ZftqFinalActivity;
import com.melriza.sxszgjj.AppTestBase;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.TitleSpinnerLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import gateway.Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Withdrawals from the home 提取业务 tile (TqywActivity), through the face step to the
 * gateway's submit, which lowers the balance; the amount rules; a house found for the no-house withdrawal.
 */
public class WithdrawalsTest extends AppTestBase {

    /** Opens 提取业务 and the job's tile, and waits until the screen shows the account. */
    private <T extends Activity> T open(int tile, Class<T> type) {
        // The job's screen is started from the intent TqywActivity recorded, so the tile must
        // start exactly the given class or startNext fails.
        TqywActivity tqyw = tqyw();
        click(tqyw, tile);
        final T screen = startNext(tqyw, type);
        // sv turning visible is the sign the account query has answered; forms are filled only
        // after this.
        waitUntil("the account", () -> screen.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** The home page's 提取业务 tile. */
    private TqywActivity tqyw() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.home_tqyw);
        return startNext(main, TqywActivity.class);
    }

    private void pick(Activity screen, int spinner, int position) {
        ((TitleSpinnerLayout) screen.findViewById(spinner)).setSelection(position);
        // Spinner selection callbacks are delivered through the main looper, so idling here makes
        // the pick take effect before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The payee's bank (中国建设银行) and account number. */
    private void payee(Activity screen) {
        pick(screen, R.id.spinner_skrkhyh, 4);
        type(screen, R.id.et_skryhzh, "6217000010012345678");
    }

    /** Types the amount into the amount dialog and confirms it. */
    private void confirmAmount(int field, String amount) {
        // The amount field's id differs by screen (et_tqjeqr for purchase, et_tqje for building
        // and no-house), which is why the caller passes it.
        waitForDialog("可提取金额");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(field)).setText(amount);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Runs what the confirm button posted before the caller moves on to the face step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String balance() {
        // Read from the gateway's store after the submit, so it shows what the submit request
        // changed, with two decimals.
        return account().get("balance").getAsString();
    }

    @Test
    public void buyOwnHome() throws Exception {
        logIn();
        GmzzftqActivity screen = open(R.id.layout_gmzzzftq, GmzzftqActivity.class);
        payee(screen);
        type(screen, R.id.et_gfze, "800000");
        pick(screen, R.id.zllb, 1);
        pick(screen, R.id.fwxz, 1);
        type(screen, R.id.et_gfhtbh, "2023000456");
        type(screen, R.id.et_sfk, "240000");
        click(screen, R.id.btn_next);
        waitForDialog("房屋地址 :西安市雁塔区科技路18号3号楼2单元1502室");
        // The offer equals the whole 56000.00 balance here; confirming 50000 leaves 56000.00 −
        // 50000 = 6000.00.
        assertTrue(dialogText().contains("可提取金额 :56000.00"));
        confirmAmount(R.id.et_tqjeqr, "50000");
        faceStepAndSubmit(screen, "业务办理成功！");
        assertEquals("6000.00", balance());
    }

    @Test
    public void buildOwnHomeWhenNotMarried() throws Exception {
        logIn();
        FjzzftqActivity screen = open(R.id.layout_jzzzzftq, FjzzftqActivity.class);
        // For this member the spinner_fcgs row must stay hidden before anything is typed.
        assertEquals(View.GONE, screen.findViewById(R.id.spinner_fcgs).getVisibility());
        payee(screen);
        type(screen, R.id.et_bdcqzsbh, "0012345");
        type(screen, R.id.et_zjghbmxkzh, "XK2024-018");
        type(screen, R.id.et_pjje, "30000");
        // Opening the date picker and confirming it with 确定 keeps the picker's preset date.
        click(screen, R.id.startPickDate);
        clickDialogButton("确定");
        click(screen, R.id.btn_next);
        // The offer matches the 30000 typed into et_pjje; afterwards 56000.00 − 30000 = 26000.00.
        waitForDialog("可提取金额 :30000.00元");
        confirmAmount(R.id.et_tqje, "30000");
        faceStepAndSubmit(screen, "您预办理的业务已经提交成功");
        assertEquals("26000.00", balance());
    }

    @Test
    public void noHouse() throws Exception {
        // A member who owns no registered house: the stored real-estate certificate goes.
        JsonArray properties = gateway.store().root().getAsJsonObject("withdraw").getAsJsonArray("properties");
        // Removing index 1 before logIn() lets the no-house withdrawal go ahead, whereas
        // noHouseRefusedWhenAHouseIsFound keeps it and is refused.
        properties.remove(1);
        logIn();
        ZftqActivity screen = open(R.id.layout_ybl_zftq, ZftqActivity.class);
        payee(screen);
        click(screen, R.id.btn_next);
        confirmAmount(R.id.et_tqje, "18000");
        faceStepAndSubmit(screen, "业务办理成功!");
        // 56000.00 − 18000 = 38000.00.
        assertEquals("38000.00", balance());
    }

    @Test
    public void noHouseRefusedWhenAHouseIsFound() {
        logIn();
        TqywActivity tqyw = tqyw();
        click(tqyw, R.id.layout_ybl_zftq);
        startNext(tqyw, ZftqActivity.class);
        // With the stored property still present the screen refuses at once, so nothing is
        // submitted and the balance stays at 56000.00.
        waitForDialog("您好，您名下有房产信息，不能做无房提取！");
        assertEquals("56000.00", balance());
    }

    @Test
    public void noHouseWhenTheRelationReplyCarriesNoEarlierBill() {
        gateway.store().root().getAsJsonObject("withdraw").getAsJsonArray("properties").remove(1);
        // Replaces the A3424/5103 answer with an ok reply carrying only relation and firstflag, so
        // the screen must cope without its other fields; reaching the amount dialog is the whole
        // check.
        gateway.on("A3424", "5103", request -> {
            JsonObject reply = Gateway.ok();
            reply.addProperty("relation", "01");
            reply.addProperty("firstflag", "1");
            return reply;
        });
        logIn();
        ZftqActivity screen = open(R.id.layout_ybl_zftq, ZftqActivity.class);
        payee(screen);
        click(screen, R.id.btn_next);
        waitForDialog("可提取金额");
    }

    @Test
    public void rentRowOfTheOneStepPanelOpensTheRentWithdrawal() {
        logIn();
        TqywActivity tqyw = tqyw();
        // linearLayout_ybbj opens the one-step panel; its rent row must start ZftqActivity
        // directly, or startNext fails.
        click(tqyw, R.id.linearLayout_ybbj);
        click(tqyw, R.id.layout_ybbj_zftq);
        startNext(tqyw, ZftqActivity.class);
    }

    @Test
    public void rentWithdrawalStartedByTheHost() {
        logIn();
        // The amount and phone come in as extras, so this screen starts without the earlier steps;
        // sjhm is the phone the SMS code is sent to and read back from.
        Intent intent = new Intent(BaseApp.getInstance(), ZftqFinalActivity.class)
                .putExtra("msginfo", "租房提取").putExtra("sjhm", "13991234567").putExtra("drawamt", "12000");
        ZftqFinalActivity screen = start(ZftqFinalActivity.class, intent);
        click(screen, R.id.btn_fsyzm);
        // The send button disabling is taken as the sign the code was sent, so lastCode then has
        // it.
        waitUntil("the SMS code", () -> !screen.findViewById(R.id.btn_fsyzm).isEnabled());
        type(screen, R.id.et_gjjmm, "123456");
        type(screen, R.id.et_yzm, gateway.lastCode("13991234567"));
        click(screen, R.id.btn_tj);
        waitForDialog("租房提取业务办理成功!");
        // 56000.00 − 12000 = 44000.00.
        assertEquals("44000.00", balance());
    }

    @Test
    public void repayOwnFundLoan() throws Exception {
        logIn();
        ChgjjdktqActivity screen = open(R.id.layout_chgjjdktq, ChgjjdktqActivity.class);
        payee(screen);
        type(screen, R.id.tqje, "20000");
        click(screen, R.id.btn_next);
        // This job has no amount dialog: the amount typed into tqje goes straight to the face
        // step, and 56000.00 − 20000 = 36000.00.
        faceStepAndSubmit(screen, "业务办理成功！");
        assertEquals("36000.00", balance());
    }

    @Test
    public void repayOutOfTownFundLoan() throws Exception {
        logIn();
        ChydgjjdktqActivity screen = open(R.id.layout_chydgjjdktq, ChydgjjdktqActivity.class);
        type(screen, R.id.et_dkhtbh, "XY2018050012");
        click(screen, R.id.button_find);
        // 21600.00 appearing in synhke shows the contract lookup was applied before the loan total
        // and amount are typed.
        waitUntil("last year's repayments", () -> "21600.00".equals(
                ((TextView) screen.findViewById(R.id.synhke)).getText().toString()));
        type(screen, R.id.dkze, "300000");
        payee(screen);
        type(screen, R.id.tqje, "21000");
        click(screen, R.id.btn_next);
        faceStepAndSubmit(screen, "业务办理成功！");
        // 56000.00 − 21000 = 35000.00.
        assertEquals("35000.00", balance());
    }

    @Test
    public void amountRules() {
        logIn();
        // Lowering the stored balance before the screen opens makes 23000 exceed it while still
        // being a multiple of 1000; 2500 fails the multiple-of-1000 rule first, as a toast rather
        // than a dialog.
        account().addProperty("balance", "22000.00");
        ChgjjdktqActivity poorer = open(R.id.layout_chgjjdktq, ChgjjdktqActivity.class);
        payee(poorer);
        type(poorer, R.id.tqje, "2500");
        click(poorer, R.id.btn_next);
        assertEquals("提取金额录入有误,请输入1000的整数倍金额!", lastToast());
        type(poorer, R.id.tqje, "23000");
        click(poorer, R.id.btn_next);
        waitForDialog("提取金额不能大于账户余额");
        clickDialogButton("确定");

        // Back at 56000.00, 30000 passes the balance check but exceeds the 24000.00 cap the screen
        // states for this job.
        account().addProperty("balance", "56000.00");
        ChgjjdktqActivity screen = open(R.id.layout_chgjjdktq, ChgjjdktqActivity.class);
        payee(screen);
        type(screen, R.id.tqje, "30000");
        click(screen, R.id.btn_next);
        waitForDialog("输入的提取金额不能大于24000.00");
        clickDialogButton("确定");

        GmzzftqActivity purchase = open(R.id.layout_gmzzzftq, GmzzftqActivity.class);
        payee(purchase);
        type(purchase, R.id.et_gfze, "200000");
        pick(purchase, R.id.zllb, 1);
        pick(purchase, R.id.fwxz, 1);
        type(purchase, R.id.et_gfhtbh, "2023000456");
        type(purchase, R.id.et_sfk, "250000");
        click(purchase, R.id.btn_next);
        // A down payment of 250000 above the 200000 total is refused with a toast; no step
        // submitted anything, so the balance is still 56000.00.
        assertEquals("购房总款必须大于等于首付款", lastToast());
        assertEquals("56000.00", balance());
    }
}
