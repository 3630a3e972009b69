/*
 * Tests the loan screens: the account reached from the home tile through a contract spinner, the
 * contract list, repayment details over a date range, the plan of periods and the loan progress
 * steps. Data comes from the first loan in the gateway store. Several screens are started by hand
 * with the extras the app would pass, so a test can begin mid-flow. The wait helpers poll for the
 * view or adapter each screen sets once its reply is in, and the failure tests check only that the
 * progress HUD goes away.
 */
package com.melriza.sxszgjj.Activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melriza.sxszgjj.Activity.dk.DkhthActivity;
import com.melriza.sxszgjj.Activity.dk.DkjdActivity;
import com.melriza.sxszgjj.Activity.dk.DkzhActivity;
import com.melriza.sxszgjj.Activity.dk.GrzhActivity;
import com.melriza.sxszgjj.Activity.dk.LoanInfoActivity;
import com.melriza.sxszgjj.Activity.dk.LoanInfoHkmxActivity;
import com.melriza.sxszgjj.Activity.dk.LoanMxsubActivity;
import com.melriza.sxszgjj.AppTestBase;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static com.melriza.sxszgjj.Activity.ListRows.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The loan account, its repayment details, plan and progress. */
public class LoanActivityTest extends AppTestBase {

    /**
     * Always the first entry of loans; a test that adds a loan appends it, so this one stays at
     * index 0.
     */
    protected JsonObject loan() {
        return gateway.store().root().getAsJsonArray("loans").get(0).getAsJsonObject();
    }

    /** Waits until the view is shown, as the screens do once their reply is in. */
    protected void waitShown(final Activity activity, final int id) {
        waitUntil("view shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Waits until the list has an adapter, as the screens set it once their reply is in. */
    protected ListView waitList(Activity activity, int id) {
        final ListView list = (ListView) activity.findViewById(id);
        waitUntil("list filled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return list;
    }

    /** Waits for DkzhActivity's spinner to hold the contract, then takes the button. */
    protected void chooseContract(final DkzhActivity dkzh, final String contract) {
        // The spinner fills after a reply, so the click waits until the wanted contract is among
        // its texts.
        waitUntil("the contract in the spinner", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(dkzh.findViewById(R.id.dkhth)).contains(contract);
            }
        });
        click(dkzh, R.id.btn_mxcx);
    }

    /** Home 贷款账户 → DkzhActivity (flag 1) → LoanInfoActivity. */
    protected LoanInfoActivity openLoanInfo() {
        logIn();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.home_dkzh);
        DkzhActivity dkzh = startNext(main, DkzhActivity.class);
        // The first loan's jkhtbh is the contract the spinner must offer.
        chooseContract(dkzh, loan().get("jkhtbh").getAsString());
        LoanInfoActivity info = startNext(dkzh, LoanInfoActivity.class);
        waitShown(info, R.id.sv);
        return info;
    }

    /** Logs in, lets the server fail, starts the screen: its progress HUD must go. */
    private void hudGoesWhenTheServerAnswers(int status, String body, Class<? extends Activity> screen,
                                             String extra, String value) throws Exception {
        logIn();
        // Set before start, so the request the screen makes on opening is the one that gets this
        // answer.
        serverAnswers(status, body);
        start(screen, new Intent(BaseApp.getInstance(), screen).putExtra(extra, value));
        waitForNoProgress();
    }

    @Test
    public void contractChoiceLetsGoOfTheScreenOnAServerError() throws Exception {
        hudGoesWhenTheServerAnswers(500, "error", DkzhActivity.class, "flag", "1");
    }

    @Test
    public void contractChoiceLetsGoOfTheScreenOnAReplyThatIsNotJson() throws Exception {
        // A 200 reply whose body is not JSON must also end the HUD, not only an HTTP error.
        hudGoesWhenTheServerAnswers(200, "not json", DkzhActivity.class, "flag", "1");
    }

    @Test
    public void loanInfoLetsGoOfTheScreenOnAServerError() throws Exception {
        // LoanInfoActivity takes the contract number from the jkhth extra, so it can be opened
        // without going through the spinner.
        hudGoesWhenTheServerAnswers(500, "error", LoanInfoActivity.class, "jkhth", "61010020231220001");
    }

    @Test
    public void loanAccountShowsTheBalanceAndSummaryThenAll() {
        LoanInfoActivity info = openLoanInfo();
        assertEquals("355914.08", ((TextView) info.findViewById(R.id.tv_zhye)).getText().toString());
        ListView rows = (ListView) info.findViewById(R.id.lv_1);
        // Only seven summary rows show at first. The next button expands the list to all fields,
        // among them the method, the amount 2238.47 and the repayment account.
        assertEquals(7, rows.getAdapter().getCount());
        click(info, R.id.next);
        List<String> all = texts(rows);
        assertTrue(all.contains(loan().get("jkhtbh").getAsString()));
        assertTrue(all.contains("等额本息"));
        assertTrue(all.contains("2238.47"));
        assertTrue(all.contains(loan().get("hkzh").getAsString()));
    }

    @Test
    public void contractListOpensTheTappedContract() {
        logIn();
        Intent intent = new Intent(BaseApp.getInstance(), DkhthActivity.class);
        intent.putExtra("type", "0");
        DkhthActivity contracts = start(DkhthActivity.class, intent);
        ListView list = waitList(contracts, R.id.lv_dkhth);
        // Taps position 0, the first contract; this list has no header to skip.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        LoanInfoActivity info = startNext(contracts, LoanInfoActivity.class);
        waitShown(info, R.id.sv);
        assertEquals("355914.08", ((TextView) info.findViewById(R.id.tv_zhye)).getText().toString());
    }

    @Test
    public void repaymentDetailsListTheRecordsNewestFirst() {
        LoanInfoActivity info = openLoanInfo();
        click(info, R.id.btn_mxcx);
        LoanMxsubActivity details = startNext(info, LoanMxsubActivity.class);
        ListView rows = waitList(details, R.id.gjjmx_lv);
        // The details list has a header and footer, so the count comes from the wrapped adapter:
        // 35 records, with period 35 among the shown texts.
        assertEquals(35, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
        List<String> shown = texts(rows);
        assertTrue(shown.contains("第 35 期"));
        assertTrue(shown.contains("2026-11-20"));
    }

    /** Picks a date in the TimePickerView the row opens. */
    private void pick(LoanInfoHkmxActivity screen, int row, Calendar day) {
        click(screen, row);
        // The click opens a DatePickerDialog. updateDate followed by the positive button acts like
        // a user choosing that day.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the choice posted on the main looper, so the toast or new text is there
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shownDate(LoanInfoHkmxActivity screen, int row) {
        // The date is the row's second text.
        return texts(screen.findViewById(row)).get(1);
    }

    @Test
    public void detailDateRangeKeepsItsLimits() {
        DkhthActivity contracts = fromMore("还款明细查询", DkhthActivity.class);
        ListView list = waitList(contracts, R.id.lv_dkhth);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        LoanInfoHkmxActivity screen = startNext(contracts, LoanInfoHkmxActivity.class);
        Calendar today = Calendar.getInstance();
        // %tF formats a Calendar as year-month-day, the form the screen shows.
        String end = String.format("%tF", today);
        // By default the start is the first of January of the current year and the end is today.
        assertEquals(today.get(Calendar.YEAR) + "-01-01", shownDate(screen, R.id.gjjmx_kssj));
        assertEquals(end, shownDate(screen, R.id.gjjmx_jssj));

        Calendar old = Calendar.getInstance();
        old.add(Calendar.YEAR, -2);
        old.add(Calendar.DAY_OF_MONTH, -1);
        // A start two years and a day back is refused with the range toast.
        pick(screen, R.id.gjjmx_kssj, old);
        assertEquals("只能查询近三年的明细！", lastToast());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // A start of tomorrow lies after the end, which is today, so it is refused.
        pick(screen, R.id.gjjmx_kssj, tomorrow);
        assertEquals("开始时间不能大于结束时间！", lastToast());
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // Last year is accepted as the start. Tomorrow is then refused as the end, and both shown
        // dates must stay at their accepted values.
        pick(screen, R.id.gjjmx_kssj, lastYear);
        pick(screen, R.id.gjjmx_jssj, tomorrow);
        assertEquals("结束日期不能大于当前日期！", lastToast());
        assertEquals(String.format("%tF", lastYear), shownDate(screen, R.id.gjjmx_kssj));
        assertEquals(end, shownDate(screen, R.id.gjjmx_jssj));

        // The query button opens LoanMxsubActivity with the contract and the chosen start as
        // extras; the test starts that intent itself.
        click(screen, R.id.gjjmx_bt_cx);
        Intent query = shadowOf(screen).getNextStartedActivity();
        assertEquals("61010020231220001", query.getStringExtra("jkhth"));
        assertEquals(String.format("%tF", lastYear), query.getStringExtra("startdate"));
        // The details list the repayments of the range only: the first (2024-01-20) is left out.
        String shown = String.join("\n", rows(waitList(start(LoanMxsubActivity.class, query), R.id.gjjmx_lv)));
        assertFalse(shown.contains("2024-01-20"));
        for (JsonElement record : loan().getAsJsonArray("records")) {
            String day = record.getAsJsonObject().get("hkrq").getAsString();
            // Dates in year-month-day form sort the same as strings and in time, so compareTo
            // checks the range. Each record must be shown exactly when its hkrq lies within
            // [start, end], and the date is the assert message on failure.
            assertEquals(day, day.compareTo(String.format("%tF", lastYear)) >= 0 && day.compareTo(end) <= 0, shown.contains(day));
        }
    }

    @Test
    public void repaymentPlanListsEveryPeriodWithItsState() {
        LoanInfoActivity info = openLoanInfo();
        click(info, R.id.btn_hkjh);
        GrzhActivity contracts = startNext(info, GrzhActivity.class);
        ListView list = waitList(contracts, R.id.lv_dkhth);
        // Tapping the first contract opens its plan.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        HkjhActivity plan = startNext(contracts, HkjhActivity.class);
        ListView periods = waitList(plan, R.id.dkss_result_hkjh_list);
        // 240 periods. Index 0 is paid and shows 400000.00; index 35 comes after the 35 paid
        // records, is unpaid and shows 355914.08; the last index is 239.
        assertEquals(240, periods.getAdapter().getCount());
        List<String> first = texts(periods.getAdapter().getView(0, null, periods));
        assertTrue(first.contains("已还"));
        assertTrue(first.contains("400000.00"));
        List<String> next = texts(periods.getAdapter().getView(35, null, periods));
        assertTrue(next.contains("未还"));
        assertTrue(next.contains("355914.08"));
        assertTrue(texts(periods.getAdapter().getView(239, null, periods)).contains("2043-12-20"));
    }

    @Test
    public void aServerErrorOnThePlanClosesTheProgress() throws Exception {
        LoanInfoActivity info = openLoanInfo();
        click(info, R.id.btn_hkjh);
        GrzhActivity contracts = startNext(info, GrzhActivity.class);
        ListView list = waitList(contracts, R.id.lv_dkhth);
        // Set after the contract list has loaded, so only the plan's request fails.
        serverAnswers(500, "error");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        startNext(contracts, HkjhActivity.class);
        waitForNoProgress();
    }

    @Test
    public void loanProgressMarksTheChosenContractsStatus() {
        logIn();
        // deepCopy makes the added loan a separate object, so changing its jkhtbh and htzt leaves
        // the first loan as it is. The spinner then offers two contracts, and the test picks the
        // first.
        JsonObject application = loan().deepCopy();
        application.addProperty("jkhtbh", "SQ20261201001");
        application.addProperty("htzt", "01");
        gateway.store().root().getAsJsonArray("loans").add(application);
        DkzhActivity dkzh = fromMore("贷款进度", DkzhActivity.class);
        chooseContract(dkzh, loan().get("jkhtbh").getAsString());
        DkjdActivity progress = startNext(dkzh, DkjdActivity.class);
        waitShown(progress, R.id.sv);
        List<String> fields = texts(progress.findViewById(R.id.lv_dkjdfx));
        assertTrue(fields.contains(loan().get("jkhtbh").getAsString()));
        assertTrue(fields.contains("等额本息"));
        ListView steps = (ListView) progress.findViewById(R.id.lv_dkjd);
        // For the chosen contract, step 4 (text 已放款) must be drawn in #1E6FBF while step 0 stays
        // gray.
        TextView accepted = (TextView) steps.getAdapter().getView(0, null, steps).findViewById(R.id.tv_dkjd);
        TextView lent = (TextView) steps.getAdapter().getView(4, null, steps).findViewById(R.id.tv_dkjd);
        assertEquals("已放款", lent.getText().toString());
        assertEquals(Color.GRAY, accepted.getCurrentTextColor());
        assertEquals(Color.parseColor("#1E6FBF"), lent.getCurrentTextColor());
    }
}
