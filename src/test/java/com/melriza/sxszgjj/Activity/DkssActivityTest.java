/*
 * Drives three flows through their real screens under Robolectric: the loan trial, the repayment
 * trial opened from the 更多 tab, and the partner-development list, using helpers from AppTestBase
 * and ListRows. Both trial flows end in comparison, which waits for a started activity, starts
 * DksssdbjActivity from it and reads six figures. They come in a fixed order: monthly fund,
 * monthly commercial, monthly difference, then total fund, total commercial and total difference.
 * Values that the screens fill in later are checked through waitUntil instead of being asserted at
 * once.
 */
package com.melriza.sxszgjj.Activity;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melriza.sxszgjj.Activity.dk.DkedssActivity;
import com.melriza.sxszgjj.Activity.dk.DksssdbjActivity;
import com.melriza.sxszgjj.Activity.dk.LpContentActivity;
import com.melriza.sxszgjj.Activity.dk.LpcxActivity;
import com.melriza.sxszgjj.AppTestBase;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.EditTextLayout;
import com.melriza.sxszgjj.View.TitleSpinnerLayout;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.melriza.sxszgjj.Activity.ListRows.rows;
import static com.melriza.sxszgjj.Activity.ListRows.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Loan amount trial, repayment rates, partner developments. */
public class DkssActivityTest extends AppTestBase {

    /** Fills the trial in (amount, term list index: 31 - years, method index: 1 等额本金, 2 等额本息), runs it, opens the comparison. */
    private List<String> trial(String amount, int term, int method) {
        // Example: term 11 selects 31 - 11 = 20 years and term 26 selects 5 years, as the tests
        // below pass them.
        final DkedssActivity trial = start(DkedssActivity.class);
        ((EditTextLayout) trial.findViewById(R.id.dkje)).setInfo(amount);
        ((TitleSpinnerLayout) trial.findViewById(R.id.dkqx)).setSelection(term);
        ((TitleSpinnerLayout) trial.findViewById(R.id.hkfs)).setSelection(method);
        click(trial, R.id.btn_ss);
        return comparison(trial);
    }

    /** Waits for the screen to open DksssdbjActivity, opens it and reads its six figures. */
    private List<String> comparison(final Activity from) {
        waitUntil("the comparison screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Robolectric's peek only looks at the next started intent and leaves it in place
                // for startNext to use.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        final DksssdbjActivity comparison = startNext(from, DksssdbjActivity.class);
        waitUntil("the six figures", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for sv to become visible before reading, so the six texts are read only
                // once the screen shows them.
                return comparison.findViewById(R.id.sv).getVisibility() == View.VISIBLE;
            }
        });
        return Arrays.asList(text(comparison, R.id.tv_yhke_gjjdk), text(comparison, R.id.tv_yhke_sydk),
                text(comparison, R.id.tv_yhke_ce), text(comparison, R.id.tv_hkze_gjjdk),
                text(comparison, R.id.tv_hkze_sydk), text(comparison, R.id.tv_hkze_ce));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each difference is commercial minus fund: 1963.33 - 1701.59 = 261.74 and 471199.72 -
     * 408380.95 = 62818.77. For equal principal, the first month is 100000 / 60 + 100000 × 2.75 %
     * / 12 = 1666.67 + 229.17 = 1895.83.
     */
    @Test
    public void trialComparesTheFundLoanWithACommercialLoanOfTheSameAmount() {
        // 300000 over 20 years: fund 3.25 %, commercial 4.90 %; monthly, then total; fund, commercial, difference.
        assertEquals(Arrays.asList("1701.59", "1963.33", "261.74", "408380.95", "471199.72", "62818.77"),
                trial("300000", 11, 2));
        // Equal principal: the first month's repayment; 5 years: fund 2.75 %, commercial 4.75 %.
        assertEquals(Arrays.asList("1895.83", "2062.50", "166.67", "106989.58", "112072.92", "5083.34"),
                trial("100000", 26, 1));
    }

    @Test
    public void trialAsksForTheAmountAndTheMethodFirst() {
        DkedssActivity trial = start(DkedssActivity.class);
        click(trial, R.id.btn_ss);
        // An empty amount is reported first; once the amount is filled, the missing repayment
        // method is reported instead.
        waitForDialog("请输入贷款金额!");
        clickDialogButton("确定");
        ((EditTextLayout) trial.findViewById(R.id.dkje)).setInfo("300000");
        click(trial, R.id.btn_ss);
        waitForDialog("请选择还款方式!");
        // null means the trial never started the comparison screen.
        assertEquals(null, shadowOf(trial).peekNextStartedActivity());
    }

    @Test
    public void repaymentRatesFollowTheChosenTerm() {
        HkssActivity hkss = fromMore("还款试算", HkssActivity.class);
        final EditTextLayout fundRate = (EditTextLayout) hkss.findViewById(R.id.gjjdkll);
        final EditTextLayout commercialRate = (EditTextLayout) hkss.findViewById(R.id.sydkll);
        waitUntil("the 20-year rates", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fundRate.getText().equals("3.25") && commercialRate.getText().equals("4.90");
            }
        });
        // After tapping zhdk the commercial rate row must be visible, because the 组合贷款 figures
        // below depend on it.
        click(hkss, R.id.zhdk);
        assertEquals(View.VISIBLE, commercialRate.getVisibility());
        ((TitleSpinnerLayout) hkss.findViewById(R.id.dkqx)).setSelection(30);
        // Spinner index 30 selects 31 - 30 = 1 year, matching the 1-year rates awaited here.
        waitUntil("the 1-year rates", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fundRate.getText().equals("2.75") && commercialRate.getText().equals("4.35");
            }
        });
        // 组合贷款: 200000 from the fund at 2.75 %, 100000 commercial at 4.35 %, 等额本息 over 12 months.
        ((EditTextLayout) hkss.findViewById(R.id.dkje)).setInfo("200000");
        ((EditTextLayout) hkss.findViewById(R.id.sydkje)).setInfo("100000");
        ((TitleSpinnerLayout) hkss.findViewById(R.id.hkfs)).setSelection(2);
        click(hkss, R.id.js);
        // Here the differences are negative, because they are the second figure minus the first:
        // 8530.99 - 16915.97 = -8384.98 and 102371.88 - 202991.67 = -100619.79.
        assertEquals(Arrays.asList("16915.97", "8530.99", "-8384.98", "202991.67", "102371.88", "-100619.79"),
                comparison(hkss));
    }

    @Test
    public void repaymentAmountTakesOnePointAndTypingReplacesTheSelection() {
        HkssActivity hkss = fromMore("还款试算", HkssActivity.class);
        EditTextLayout amount = (EditTextLayout) hkss.findViewById(R.id.dkje);
        // Child 1 is the EditText that EditTextLayout adds after its title, so these edits go
        // through the same path as typing.
        EditText field = (EditText) ((ViewGroup) amount).getChildAt(1);
        // A lone point is refused, a value with two points is refused whole, and a second point
        // typed after 12.5 is dropped.
        field.getText().append(new SpannableString("."));
        assertEquals("", amount.getText());
        amount.setInfo("1.2.3");
        assertEquals("", amount.getText());
        amount.setInfo("12.5");
        Editable typed = field.getText();
        typed.append(new SpannableString("."));
        assertEquals("12.5", amount.getText());
        // Replacing the first two characters, 12, with 3 turns 12.5 into 3.5.
        typed.replace(0, 2, "3");
        assertEquals("3.5", amount.getText());
    }

    @Test
    public void partnerDevelopmentsListThenOpenTheTappedOne() {
        LpcxActivity list = fromMore("合作楼盘", LpcxActivity.class);
        final ListView developments = (ListView) list.findViewById(R.id.listview_common);
        waitUntil("the developments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-null adapter is taken as the sign that the development list has arrived.
                return developments.getAdapter() != null;
            }
        });
        // Row 1's text must match before that same row is tapped and its detail screen opened.
        assertEquals("柯岩香樟苑|开发商：柯桥恒泰房地产开发有限公司", rows(developments).get(1));
        tapRow(developments, 1);
        LpContentActivity lp = startNext(list, LpContentActivity.class);
        assertEquals(Arrays.asList("楼盘名称：|柯岩香樟苑", "开发商：|柯桥恒泰房地产开发有限公司",
                "楼盘地址：|柯桥区柯岩街道鉴湖路66号", "联系电话：|0575-84123456"), rows((ListView) lp.findViewById(R.id.lv_content)));
        // The detail screen must show 合作楼盘 somewhere in its window, found by collecting every text
        // under the decor view.
        assertTrue(texts(lp.getWindow().getDecorView()).contains("合作楼盘"));
    }
}
