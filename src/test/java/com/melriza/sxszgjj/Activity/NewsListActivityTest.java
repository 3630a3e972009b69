/*
 * Checks the news, policy, download, service guide and FAQ lists against the gateway's stored
 * data: expected titles and articles are read straight from the store's JSON arrays, and the rows
 * shown are read through the ListRows helpers. Each page load, load-more or refresh is
 * asynchronous, and waitRows is how a test waits for one, by polling until a list holds an exact
 * row count. detail waits for a detail screen's content and returns its title, date and content in
 * the same order article builds them from a stored item, so the two lists compare directly. Touch
 * mode is switched on before every test.
 */
package com.melriza.sxszgjj.Activity;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melriza.sxszgjj.AppTestBase;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.XListview.XListView;
import com.melriza.sxszgjj.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.melriza.sxszgjj.Activity.ListRows.canLoadMore;
import static com.melriza.sxszgjj.Activity.ListRows.loadMoreFooter;
import static com.melriza.sxszgjj.Activity.ListRows.pullToRefresh;
import static com.melriza.sxszgjj.Activity.ListRows.refreshHeader;
import static com.melriza.sxszgjj.Activity.ListRows.rows;
import static com.melriza.sxszgjj.Activity.ListRows.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News, policies, downloads, service guide and FAQ: lists, pages and details. */
public class NewsListActivityTest extends AppTestBase {

    /** As on a phone the user touches: the lists then keep no selected row, and a pull starts at their top. */
    @Before
    public void touchMode() {
        // Runs before each test, so every list starts in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    private JsonArray stored(String key, String list) {
        // Gets the object named key under the store's root, then its array named list, such as
        // news classification "0101".
        return gateway.store().root().getAsJsonObject(key).getAsJsonArray(list);
    }

    /**
     * from is inclusive and to exclusive, so titles(news, 10, 20) gives the ten titles of the
     * second page.
     */
    private List<String> titles(JsonArray items, int from, int to) {
        List<String> titles = new ArrayList<>();
        for (int i = from; i < to; i++) {
            titles.add(items.get(i).getAsJsonObject().get("title").getAsString());
        }
        return titles;
    }

    private void waitRows(final ListView list, final int count) {
        waitUntil(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for an exact count, so a page that overshoots the count keeps the wait
                // going.
                return rows(list).size() == count;
            }
        });
    }

    private void loadMore(XListView list, int rowsAfter) {
        // rowsAfter is the total after the new page is added, for example 20 after a first page of
        // 10.
        loadMoreFooter(list).performClick();
        waitRows(list, rowsAfter);
    }

    /** Waits for the detail screen's content and answers its title, date and content. */
    private List<String> detail(final android.app.Activity details) {
        waitUntil("the details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits on the content only; title and date are read once content has arrived.
                return ((TextView) details.findViewById(R.id.tv_content)).length() > 0;
            }
        });
        return Arrays.asList(text(details, R.id.tv_title), text(details, R.id.tv_date), text(details, R.id.tv_content));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> article(JsonElement item) {
        JsonObject o = item.getAsJsonObject();
        // An item without a date gives an empty string, so it matches a detail screen whose date
        // field is empty.
        return Arrays.asList(o.get("title").getAsString(), o.has("date") ? o.get("date").getAsString() : "",
                o.get("content").getAsString());
    }

    @Test
    public void homeNewsAndItsMoreLeadToPagedCategoryListsAndArticles() {
        JsonArray news = stored("news", "0101");
        MainActivity main = start(MainActivity.class);
        ListView home = (ListView) main.findViewById(R.id.lv_xwdt);
        // The home screen shows the first five news rows.
        waitRows(home, 5);
        tapRow(home, 1);
        assertEquals(article(news.get(1)), detail(startNext(main, NewsDetailsActivity.class)));

        click(main, R.id.iv_ckgd);
        NewsTitleActivity categories = startNext(main, NewsTitleActivity.class);
        ListView categoryList = (ListView) categories.findViewById(R.id.listview_common);
        // The category screen lists three fixed categories in this order.
        assertEquals(Arrays.asList("党建动态", "中心新闻", "通知公告"), rows(categoryList));
        tapRow(categoryList, 0);
        NewsListActivity list = startNext(categories, NewsListActivity.class);
        XListView lv = (XListView) list.findViewById(R.id.listview_common);
        waitRows(lv, 10);
        // The first page holds the first ten stored items in store order, and load-more appends
        // the next ten after them.
        assertEquals(titles(news, 0, 10), rows(lv));
        assertTrue(canLoadMore(lv));
        loadMore(lv, 20);
        assertEquals(titles(news, 10, 20), rows(lv).subList(10, 20));

        pullToRefresh(lv);
        // A pull to refresh drops the loaded pages and goes back to the first page of 10.
        waitRows(lv, 10);
        tapRow(lv, 3);
        NewsDetailsActivity details = startNext(list, NewsDetailsActivity.class);
        assertEquals("5527", details.getIntent().getStringExtra("buztype"));
        // Row 3 after the refresh still opens stored item 3.
        assertEquals(article(news.get(3)), detail(details));
    }

    @Test
    public void policiesCome23AsPagesOf10And10And3AndAnEmptyTabShowsNothing() {
        JsonArray policies = stored("news", "0201");
        // 23 items load as 10, then 20, then 23 rows; after the short third page, no more pages
        // are offered.
        assertEquals(23, policies.size());
        NewsZcfgListActivity zcfg = start(NewsZcfgListActivity.class);
        XListView lv = (XListView) zcfg.findViewById(R.id.listview_common);
        waitRows(lv, 10);
        assertTrue(canLoadMore(lv));
        loadMore(lv, 20);
        assertTrue(canLoadMore(lv));
        loadMore(lv, 23);
        assertFalse(canLoadMore(lv));
        assertEquals(titles(policies, 0, 23), rows(lv));

        tapRow(lv, 22);
        assertEquals(article(policies.get(22)), detail(startNext(zcfg, NewsDetailsActivity.class)));

        click(zcfg, R.id.activity_newslist_rb4);
        waitUntil("the empty page's answer, with no message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The empty tab's answer shows no dialog message; the list then has zero rows and
                // offers no load-more.
                return dialogText().isEmpty();
            }
        });
        assertEquals(0, rows(lv).size());
        assertFalse(canLoadMore(lv));
    }

    @Test
    public void downloadsKeepTheirTabOnRefreshAndOpenTheFile() {
        final JsonArray second = stored("infoDownloads", "0302");
        CyxzActivity cyxz = start(CyxzActivity.class);
        final XListView lv = (XListView) cyxz.findViewById(R.id.listview_common);
        // The first tab shows the "0301" downloads; switching tabs shows "0302".
        waitRows(lv, stored("infoDownloads", "0301").size());
        click(cyxz, R.id.activity_newslist_rb2);
        waitRows(lv, second.size());

        // A refresh leaves the same row count, so waitRows cannot tell it apart; the test waits
        // for the adapter object to be replaced instead.
        final ListAdapter before = lv.getAdapter();
        pullToRefresh(lv);
        waitUntil("the refreshed list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lv.getAdapter() != before;
            }
        });
        // The refresh reloads the tab that was open, not the first one.
        assertEquals(titles(second, 0, second.size()), rows(lv));

        tapRow(lv, 0);
        CyxzDetailsActivity details = startNext(cyxz, CyxzDetailsActivity.class);
        JsonObject item = second.get(0).getAsJsonObject();
        assertEquals(article(item), detail(details));
        // The file row shows "附件：" plus the file name, and tapping it opens the file URL with
        // ACTION_VIEW.
        assertEquals("附件：" + item.get("fileName").getAsString(), text(details, R.id.tv_file));
        click(details, R.id.tv_file);
        Intent open = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(item.get("fileUrl").getAsString(), open.getDataString());
    }

    /** A pull to refresh the server fails: the pull ends, and every row still shown opens its item. */
    private void refreshFails(final XListView lv) {
        pullToRefresh(lv);
        // Waits until the header shows its idle label "下拉刷新" again, which means the failed refresh
        // has ended.
        waitUntil("the pull to end", () -> "下拉刷新".contentEquals(refreshHeader(lv).getText()));
        // Taps every row still shown; the test passes only if none of these taps throws.
        for (int i = 0; i < rows(lv).size(); i++) {
            tapRow(lv, i);
        }
    }

    @Test
    public void failedPullsEndAndLeaveNoRowsThatOpenNothing() throws Exception {
        // Three list screens are started and loaded before the server starts failing, so each
        // holds rows when its refresh fails.
        NewsListActivity news = start(NewsListActivity.class, new Intent(BaseApp.getInstance(), NewsListActivity.class)
                .putExtra("classification", "0101"));
        XListView newsList = (XListView) news.findViewById(R.id.listview_common);
        NewsZcfgListActivity zcfg = start(NewsZcfgListActivity.class);
        final XListView zcfgList = (XListView) zcfg.findViewById(R.id.listview_common);
        CyxzActivity cyxz = start(CyxzActivity.class);
        XListView cyxzList = (XListView) cyxz.findViewById(R.id.listview_common);
        waitRows(newsList, 10);
        waitRows(zcfgList, 10);
        waitRows(cyxzList, stored("infoDownloads", "0301").size());
        serverAnswers(500, "error");

        // A failed load-more must end with the footer showing "加载更多" again.
        loadMoreFooter(zcfgList).performClick();
        waitUntil("the load-more to end", () -> "加载更多".contentEquals(loadMoreFooter(zcfgList).getText()));
        refreshFails(zcfgList);
        refreshFails(newsList);
        refreshFails(cyxzList);
    }

    @Test
    public void serviceGuideAndFaqListTheirEntriesAndOpenThem() {
        // The strucid extra chooses the stored infoGuide array: "4" for the service guide, "3" for
        // the FAQ.
        JsonArray guide = stored("infoGuide", "4");
        YwznActivity ywzn = start(YwznActivity.class, new Intent(BaseApp.getInstance(), YwznActivity.class)
                .putExtra("strucid", "4").putExtra("title", "办事指南"));
        ListView lv = (ListView) ywzn.findViewById(R.id.listview_common);
        waitRows(lv, guide.size());
        assertEquals(titles(guide, 0, guide.size()), rows(lv));
        // Row 2 opens the third stored guide entry in the shared news detail screen.
        tapRow(lv, 2);
        assertEquals(article(guide.get(2)), detail(startNext(ywzn, NewsDetailsActivity.class)));

        JsonArray faq = stored("infoGuide", "3");
        YwznActivity cjwt = start(YwznActivity.class, new Intent(BaseApp.getInstance(), YwznActivity.class)
                .putExtra("strucid", "3").putExtra("title", "常见问题"));
        ListView faqList = (ListView) cjwt.findViewById(R.id.listview_common);
        waitRows(faqList, faq.size());
        assertEquals(titles(faq, 0, faq.size()), rows(faqList));
    }
}
