/*
 * Walks the older 提取业务 menu reached from the 更多 tab. Row 0 repays a loan through HkzhActivity and
 * two more screens, row 1 is the retirement withdrawal, and row 2 the house-purchase one; each
 * ends in an SMS code and the fund password. next() waits for a screen to request the next one,
 * and sendCodeAndSubmit() reads the sent code back from the gateway. Outcomes are read from the
 * gateway's store: the account balance, the fund person's btye, and the recorded withdrawals.
 * Several tests set btye or install handlers before logIn() to shape the amounts or make requests
 * fail.
 */
package com.melriza.sxszgjj.Activity.tq;

import android.app.Activity;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melriza.sxszgjj.AppTestBase;
import com.melriza.sxszgjj.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gateway.Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older withdrawal menu (提取业务) and its three withdrawals. */
public class TqYwActivityTest extends AppTestBase {

    private String phone() {
        return account().get("phone").getAsString();
    }

    private JsonObject fundPerson() {
        // The fund record for the logged-in member, keyed by the account's certinum; its btye is
        // drawn on before the balance.
        return gateway.store().root().getAsJsonObject("fund").getAsJsonObject("people")
                .getAsJsonObject(account().get("certinum").getAsString());
    }

    private JsonArray withdrawals() {
        return gateway.store().root().getAsJsonObject("oldMenu").getAsJsonArray("withdrawals");
    }

    private void clickRow(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // Builds the row's view from the adapter and clicks it, as a tap on that position would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** Waits until the screen asks for another, then starts it. */
    private <T extends Activity> T next(final Activity from, Class<T> type) {
        // The request may follow a network answer, so this waits before startNext consumes the
        // intent.
        waitUntil(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return startNext(from, type);
    }

    /** Sends the SMS code, then types it with the fund password and submits. */
    private void sendCodeAndSubmit(final Activity screen) {
        click(screen, R.id.tv_fs);
        // The button text ending in 秒 means the countdown started, so the code has been sent and
        // lastCode returns it.
        waitUntil("the countdown", () -> ((TextView) screen.findViewById(R.id.tv_fs)).getText().toString().endsWith("秒"));
        type(screen, R.id.et_gjjmm, account().get("fundPassword").getAsString());
        type(screen, R.id.et_yzm, gateway.lastCode(phone()));
        click(screen, R.id.btn_tj);
    }

    /** 提取业务 row 0 → HkzhActivity, its contracts listed. */
    private HkzhActivity openContracts() {
        TqYwActivity menu = fromMore("还贷、退休、购房提取", TqYwActivity.class);
        clickRow(menu, R.id.listview_common, 0);
        final HkzhActivity contracts = next(menu, HkzhActivity.class);
        // An adapter on lv_dkhth means the contract list has arrived.
        waitUntil("the contracts", () -> ((ListView) contracts.findViewById(R.id.lv_dkhth)).getAdapter() != null);
        return contracts;
    }

    /** The progress HUD shown last is gone. */
    private void assertHudGone() {
        // Only the latest dialog is checked, which here is the HUD shown while moving on; it must
        // be closed once the next screen has been started.
        assertFalse("the HUD still shows", ShadowDialog.getLatestDialog().isShowing());
    }

    /** 提取业务 row 0 → contract → TqywHgdtqActivity → next → TqywHgdtqSecActivity. */
    private TqywHgdtqSecActivity openRepayLoanAmount() {
        HkzhActivity contracts = openContracts();
        clickRow(contracts, R.id.lv_dkhth, 0);
        final TqywHgdtqActivity info = next(contracts, TqywHgdtqActivity.class);
        waitUntil("the account", () -> info.findViewById(R.id.lv).getVisibility() == View.VISIBLE);
        click(info, R.id.btn_next);
        TqywHgdtqSecActivity amount = next(info, TqywHgdtqSecActivity.class);
        assertHudGone();
        return amount;
    }

    private void repayLoan(String amount, String expected) {
        TqywHgdtqSecActivity amountScreen = openRepayLoanAmount();
        type(amountScreen, R.id.et_tqje, amount);
        click(amountScreen, R.id.btn_next);
        // No wait is needed, because btn_next starts the final screen directly.
        TqywHgdtqFinalActivity last = startNext(amountScreen, TqywHgdtqFinalActivity.class);
        sendCodeAndSubmit(last);
        waitForDialog(expected);
        clickDialogButton("确定");
        // Confirming the success dialog returns to the menu.
        next(last, TqYwActivity.class);
    }

    @Test
    public void repayLoanWithdrawalAsksForLoginThenGoesThroughToTheMenu() {
        TqYwActivity menu = start(TqYwActivity.class);
        clickRow(menu, R.id.listview_common, 0);
        // With nobody logged in, the row starts the login action instead of the screen.
        assertEquals("com.sxszgjj.app.LOGIN", shadowOf(menu).getNextStartedActivity().getAction());

        logIn();
        repayLoan("1000", "还公贷提取业务办理成功");
        // No btye is set, so all 1000 comes from the balance: 56000.00 − 1000 = 55000.00. The
        // record carries cllx 64 and the first loan's hkzh.
        assertEquals("55000.00", account().get("balance").getAsString());
        JsonObject withdrawal = withdrawals().get(0).getAsJsonObject();
        assertEquals("64", withdrawal.get("cllx").getAsString());
        assertEquals(gateway.store().root().getAsJsonArray("loans").get(0).getAsJsonObject().get("hkzh").getAsString(),
                withdrawal.get("hkzh").getAsString());
    }

    @Test
    public void amountAboveWhatMayBeWithdrawnIsRefused() {
        fundPerson().addProperty("btye", "3000.00");
        logIn();
        TqywHgdtqSecActivity amountScreen = openRepayLoanAmount();
        // The cap is balance plus btye, 56000.00 + 3000.00 = 59000.00, so one cent more is refused
        // and no screen is started.
        assertEquals("最大可提取额度为59000.00元", ((TextView) amountScreen.findViewById(R.id.et_tqje)).getHint().toString());
        type(amountScreen, R.id.et_tqje, "59000.01");
        click(amountScreen, R.id.btn_next);
        assertEquals("提取金额不能大于59000.00元", lastToast());
        assertNull(shadowOf(amountScreen).getNextStartedActivity());
    }

    @Test
    public void amountIsTakenFromTheSubsidyFirst() {
        fundPerson().addProperty("btye", "3000.00");
        logIn();
        // 2000 is covered wholly by the 3000.00 in btye, leaving 1000.00 there and the balance
        // untouched.
        repayLoan("2000", "还公贷提取业务办理成功");
        assertEquals("56000.00", account().get("balance").getAsString());
        assertEquals("1000.00", fundPerson().get("btye").getAsString());

        // 5000.50 uses the remaining 1000.00 (btje) and takes 4000.50 (je) from the balance:
        // 56000.00 − 4000.50 = 51999.50, with btye now 0.00.
        repayLoan("5000.50", "还公贷提取业务办理成功");
        JsonObject withdrawal = withdrawals().get(1).getAsJsonObject();
        assertEquals("4000.50", withdrawal.get("je").getAsString());
        assertEquals("1000.00", withdrawal.get("btje").getAsString());
        assertEquals("51999.50", account().get("balance").getAsString());
        assertEquals("0.00", fundPerson().get("btye").getAsString());
    }

    @Test
    public void fundPartOfTheSplitIsSentWithoutABinaryTail() {
        fundPerson().addProperty("btye", "1000.20");
        List<String> sent = new ArrayList<>();
        gateway.on("A2902", "5368", request -> {
            // Records the je the fund submit carries: 5000.10 − 1000.20 = 3999.90 must arrive as
            // 3999.9, without a long tail of digits from floating-point subtraction.
            sent.add(request.ybm("je"));
            return Gateway.ok();
        });
        logIn();
        repayLoan("5000.10", "还公贷提取业务办理成功");
        assertEquals("[3999.9]", sent.toString());

        // The same split in the shared submit step of the retirement and house-purchase screens.
        TqYwActivity menu = fromMore("还贷、退休、购房提取", TqYwActivity.class);
        // The purchase screen's submit goes through the same split and must also send 3999.9,
        // giving two recorded values.
        clickRow(menu, R.id.listview_common, 2);
        final GftqActivity purchase = next(menu, GftqActivity.class);
        waitUntil("the account", () -> ((ListView) purchase.findViewById(R.id.lv_1)).getAdapter() != null);
        type(purchase, R.id.et_tqje, "5000.10");
        sendCodeAndSubmit(purchase);
        waitForDialog("购房两年内无交易提取业务办理成功");
        assertEquals("[3999.9, 3999.9]", sent.toString());
    }

    @Test
    public void amountFieldTakesOnePointAndTypingOverASelectionReplacesIt() {
        logIn();
        EditText amount = (EditText) openRepayLoanAmount().findViewById(R.id.et_tqje);
        // 12.3 already has a point, so both the appended point and the inserted 4.5 are rejected,
        // leaving the text unchanged.
        amount.setText("12.3");
        amount.getText().append(new SpannableString("."));
        amount.getText().insert(0, "4.5");
        assertEquals("12.3", amount.getText().toString());
        amount.setText("");
        // 1.2.3 holds two points, so the whole append is rejected, not just its second point.
        amount.getText().append("1.2.3");
        assertEquals("", amount.getText().toString());
        amount.setText("1234");
        // Replacing 34 in 1234 with 5 gives 125, so typing over a selection is allowed.
        amount.getText().replace(2, 4, "5");
        assertEquals("125", amount.getText().toString());
    }

    private static JsonObject row(String name, String info) {
        JsonObject row = new JsonObject();
        row.addProperty("name", name);
        row.addProperty("info", info);
        return row;
    }

    /** A 7037/A2903 reply with these rows. */
    private static JsonObject payoff(JsonObject... rows) {
        // Wraps name/info rows into an ok reply's result array.
        JsonArray result = new JsonArray();
        for (JsonObject row : rows) {
            result.add(row);
        }
        JsonObject reply = Gateway.ok();
        reply.add("result", result);
        return reply;
    }

    @Test
    public void eachContractPickTakesItsOwnPayoffAmount() {
        logIn();
        HkzhActivity contracts = openContracts();
        // Each A2903 call takes the next reply off the list, so the first pick sees ghje and hj
        // and the second sees only hj; a third call would find the list empty.
        List<JsonObject> replies = new ArrayList<>(Arrays.asList(
                payoff(row("ghje", "1000.00"), row("hj", "2000.00")), payoff(row("hj", "3000.00"))));
        gateway.on("A2903", "7037", request -> replies.remove(0));
        for (String expected : new String[] {"1000.00", "3000.00"}) {
            clickRow(contracts, R.id.lv_dkhth, 0);
            waitUntil("the next screen", () -> shadowOf(contracts).peekNextStartedActivity() != null);
            // With both rows the ghje value 1000.00 is expected, with only hj its 3000.00; a value
            // kept from the first pick would fail the second.
            assertEquals(expected, shadowOf(contracts).getNextStartedActivity().getStringExtra("hqyhze"));
        }
    }

    @Test
    public void contractPickLetsGoOfTheScreenWhenARequestFails() throws Exception {
        logIn();
        HkzhActivity contracts = openContracts();
        // serverAnswers switches the property to the failing server, so both addresses are
        // captured for switching between them below.
        String working = System.getProperty("gateway");
        serverAnswers(500, "error");
        String failing = System.getProperty("gateway");
        // The loan info (5071/A2003) fails.
        clickRow(contracts, R.id.lv_dkhth, 0);
        waitForNoProgress();
        // The loan info answers, then the amount (7037/A2903) fails.
        gateway.on("A2003", "5071", request -> {
            System.setProperty("gateway", failing);
            return payoff(row("hkzh", "6217000010012345678"));
        });
        // Restored before the click so that only the second request fails.
        System.setProperty("gateway", working);
        clickRow(contracts, R.id.lv_dkhth, 0);
        waitForNoProgress();
        // The HUD has closed and no next screen was started.
        assertNull(shadowOf(contracts).getNextStartedActivity());
    }

    @Test
    public void retirementWithdrawalShowsThePayeeAndSubmits() {
        logIn();
        TqYwActivity menu = fromMore("还贷、退休、购房提取", TqYwActivity.class);
        clickRow(menu, R.id.listview_common, 1);
        final TqywTxtqActivity info = next(menu, TqywTxtqActivity.class);
        waitUntil("the account", () -> info.findViewById(R.id.lv).getVisibility() == View.VISIBLE);
        click(info, R.id.btn_next);
        TqywTxtqSecActivity last = next(info, TqywTxtqSecActivity.class);
        assertHudGone();
        // The payee account from the store is shown before submitting.
        assertTrue(texts(last.getWindow().getDecorView()).contains("6217000010098765432"));

        type(last, R.id.et_tqje, "56000.01");
        click(last, R.id.btn_tj);
        // Here the cap is the balance alone, 56000.00.
        assertEquals("提取金额不能大于56000.00元", lastToast());
        type(last, R.id.et_tqje, "6000");
        sendCodeAndSubmit(last);
        waitForDialog("退休提取业务办理成功");
        clickDialogButton("确定");
        next(last, TqYwActivity.class);
        // 56000.00 − 6000 = 50000.00, recorded with cllx 03.
        assertEquals("50000.00", account().get("balance").getAsString());
        assertEquals("03", withdrawals().get(0).getAsJsonObject().get("cllx").getAsString());
    }

    @Test
    public void housePurchaseWithdrawalIsMadeOncePerPurchase() {
        logIn();
        TqYwActivity menu = fromMore("还贷、退休、购房提取", TqYwActivity.class);
        clickRow(menu, R.id.listview_common, 2);
        final GftqActivity screen = next(menu, GftqActivity.class);
        waitUntil("the account", () -> ((ListView) screen.findViewById(R.id.lv_1)).getAdapter() != null);
        type(screen, R.id.et_tqje, "20000");
        sendCodeAndSubmit(screen);
        waitForDialog("购房两年内无交易提取业务办理成功");
        clickDialogButton("确定");
        next(screen, TqYwActivity.class);
        // 56000.00 − 20000 = 36000.00.
        assertEquals("36000.00", account().get("balance").getAsString());

        // Submitting again on the same screen finds no remaining purchase record, so one purchase
        // gives only one withdrawal.
        click(screen, R.id.btn_tj);
        waitForDialog("未查询到可提取的两年内购房信息");
    }
}
