package com.melriza.sxszgjj.Activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melriza.sxszgjj.Activity.dk.DkzhActivity;
import com.melriza.sxszgjj.Activity.dk.LoanInfoActivity;
import com.melriza.sxszgjj.AppTestBase;
import com.melriza.sxszgjj.R;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J24-J27: the loan account, its repayment details, plan and progress. */
public class LoanActivityTest extends AppTestBase {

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

    /** Home 贷款账户 → DkzhActivity (flag 1) → LoanInfoActivity, then "more". */
    protected LoanInfoActivity openLoanInfo() {
        logIn();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.home_dkzh);
        final DkzhActivity dkzh = startNext(main, DkzhActivity.class);
        final String contract = loan().get("jkhtbh").getAsString();
        waitUntil("the contract in the spinner", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(dkzh.findViewById(R.id.dkhth)).contains(contract);
            }
        });
        click(dkzh, R.id.btn_mxcx);
        LoanInfoActivity info = startNext(dkzh, LoanInfoActivity.class);
        waitShown(info, R.id.sv);
        return info;
    }

    @Test
    public void loanAccountShowsTheBalanceAndSummaryThenAll() {
        LoanInfoActivity info = openLoanInfo();
        assertEquals("355914.08", ((android.widget.TextView) info.findViewById(R.id.tv_zhye)).getText().toString());
        ListView rows = (ListView) info.findViewById(R.id.lv_1);
        assertEquals(7, rows.getAdapter().getCount());
        click(info, R.id.next);
        List<String> all = texts(rows);
        assertTrue(all.contains(loan().get("jkhtbh").getAsString()));
        assertTrue(all.contains("等额本息"));
        assertTrue(all.contains("2238.47"));
        assertTrue(all.contains(loan().get("hkzh").getAsString()));
    }
}
