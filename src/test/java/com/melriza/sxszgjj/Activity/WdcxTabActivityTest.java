/*
 * Checks that each area tab of WdcxTabActivity lists exactly the outlets the gateway's store holds
 * under that area code. outlets builds the expected row strings from the store in the shape
 * ListRows.rows reads from the list. waitRows polls until the two lists are equal, because each
 * tab's rows arrive after a request.
 */
package com.melriza.sxszgjj.Activity;

import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melriza.sxszgjj.Activity.wdcx.WdcxTabActivity;
import com.melriza.sxszgjj.AppTestBase;
import com.melriza.sxszgjj.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.melriza.sxszgjj.Activity.ListRows.rows;
import static org.junit.Assert.assertEquals;

/** The service outlets of each area tab. */
public class WdcxTabActivityTest extends AppTestBase {

    private List<String> outlets(String area) {
        JsonArray stored = gateway.store().root().getAsJsonObject("infoOutlets").getAsJsonArray(area);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < stored.size(); i++) {
            // Each stored outlet becomes one string. For example, name A, address B, phone C and
            // hours D give "A|地址：B|电话：C|办公时间：D". The labels and separators must match rows()
            // exactly, or the lists never compare equal.
            JsonObject o = stored.get(i).getAsJsonObject();
            rows.add(o.get("name").getAsString() + "|地址：" + o.get("address").getAsString()
                    + "|电话：" + o.get("phone").getAsString() + "|办公时间：" + o.get("worktime").getAsString());
        }
        return rows;
    }

    private void waitRows(final ListView list, final List<String> expected) {
        waitUntil("the outlets " + expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // List equality depends on order, so the rows must appear in the stored order.
                return rows(list).equals(expected);
            }
        });
    }

    @Test
    public void eachAreaTabListsItsOutlets() {
        WdcxTabActivity wdcx = start(WdcxTabActivity.class);
        ListView list = (ListView) wdcx.findViewById(R.id.lv_wdcx);
        waitRows(list, outlets("01"));
        // Pins the first area to three rows, which also shows the stored list was not empty.
        assertEquals(3, rows(list).size());
        // Switching tabs reloads the same ListView with another area's outlets.
        click(wdcx, R.id.activity_wdcx_rb2);
        waitRows(list, outlets("02"));
        click(wdcx, R.id.activity_wdcx_rb4);
        waitRows(list, outlets("04"));
    }
}
