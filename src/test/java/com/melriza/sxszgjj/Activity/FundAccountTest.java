/*
 * Drives the fund account path end to end: log in, tap the home account tile, wait for
 * GjjInfoActivity to show its data, then check the screen against the gateway's stored person
 * record. It then follows the detail button to GjjMxcxActivity. person() reads the same store the
 * gateway answers from, so a test can change a value before the screen loads and compare
 * afterwards.
 */
package com.melriza.sxszgjj.Activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melriza.sxszgjj.Activity.gjj.GjjInfoActivity;
import com.melriza.sxszgjj.Activity.gjj.GjjMxcxActivity;
import com.melriza.sxszgjj.AppTestBase;
import com.melriza.sxszgjj.R;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account info and transactions: the home tile, GjjInfoActivity, the GJJMXCX screen. */
public class FundAccountTest extends AppTestBase {

    /**
     * Finds the logged-in account's entry under fund/people, keyed by its certinum. Gson hands
     * back the stored object itself, so an edit made through it changes the stored record.
     */
    private JsonObject person() {
        return gateway.store().root().getAsJsonObject("fund").getAsJsonObject("people")
                .getAsJsonObject(account().get("certinum").getAsString());
    }

    private GjjInfoActivity openAccountInfo() {
        logIn();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.home_gjjzh);
        final GjjInfoActivity info = startNext(main, GjjInfoActivity.class);
        // The wait is for layout_bg to turn visible, which the screen does once its data is in, so
        // the asserts never run against an empty screen.
        waitUntil("the account info", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info.findViewById(R.id.layout_bg).getVisibility() == View.VISIBLE;
            }
        });
        return info;
    }

    @Test
    public void homeTileShowsBalanceAndDepositRatios() {
        // Set before the screen opens so the reply carries it: a stored "5.00" must show as "5%",
        // just as grjcbl "12.00" shows as "12%".
        person().addProperty("dwjcbl", "5.00");
        GjjInfoActivity info = openAccountInfo();
        assertEquals(account().get("balance").getAsString(), texts(info.findViewById(R.id.tv_zhye)).get(0));
        List<String> rows = texts(info.findViewById(R.id.lv_1));
        assertEquals("12.00", person().get("grjcbl").getAsString());
        // texts gives each label followed by its value, so the value sits one index past the
        // label.
        assertEquals("12%", rows.get(rows.indexOf("个人缴存比例") + 1));
        assertEquals("5%", rows.get(rows.indexOf("单位缴存比例") + 1));
        assertTrue(rows.contains(account().get("dwmc").getAsString()));
    }

    @Test
    public void detailButtonOpensTheTransactionsNewestFirst() {
        GjjInfoActivity info = openAccountInfo();
        click(info, R.id.btn_mxcx);
        // Under Robolectric the button only records the intent. Resolving it checks that the
        // manifest maps it to GjjMxcxActivity before the test starts that screen by hand with the
        // same extras.
        Intent intent = shadowOf(info).getNextStartedActivity();
        ResolveInfo handler = info.getPackageManager().resolveActivity(intent, 0);
        assertEquals(GjjMxcxActivity.class.getName(), handler.activityInfo.name);

        GjjMxcxActivity detail = start(GjjMxcxActivity.class, intent.setClass(info, GjjMxcxActivity.class));
        final ListView list = (ListView) detail.findViewById(R.id.listview_common);
        waitUntil("the transactions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        JsonArray stored = person().getAsJsonArray("transactions");
        assertEquals(stored.size(), list.getAdapter().getCount());
        // The first stored transaction must be the list's first row, and that row shows the
        // account's current balance.
        JsonObject newest = stored.get(0).getAsJsonObject();
        List<String> first = texts(list.getAdapter().getView(0, null, list));
        assertEquals(newest.get("jzrq").getAsString(), first.get(first.indexOf("交易日期：") + 1));
        assertEquals(newest.get("fse").getAsString(), first.get(first.indexOf("发生额：") + 1));
        assertEquals(account().get("balance").getAsString(), first.get(first.indexOf("账户余额：") + 1));
    }
}
