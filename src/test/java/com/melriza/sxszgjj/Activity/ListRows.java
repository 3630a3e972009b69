/*
 * Static helpers with no state that read a ListView by building each row's view from its adapter
 * and collecting the visible non-empty texts. rows and tapRow work on any ListView. The other
 * helpers rely on XListView keeping its refresh header at adapter position 0 and its load-more
 * footer at the last position.
 */
package com.melriza.sxszgjj.Activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melriza.sxszgjj.Common.XListview.XListView;

import java.util.ArrayList;
import java.util.List;

/** Reads and drives list screens as a user sees them: the rows' texts, the load-more footer, a pull. */
final class ListRows {

    private ListRows() {
    }

    /** The texts of each adapter row ("a|b" for a row showing a and b), headers and footers left out. */
    static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // XListView wraps its data adapter with the header and footer, so unwrapping leaves only
        // the data rows.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> rows = new ArrayList<>();
        // A list with no adapter yet yields an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(adapter.getView(i, null, list), texts);
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    /** Taps list row i (0 = the first row of the adapter, after the XListView header if any). */
    static void tapRow(ListView list, int i) {
        // Positions include header views, so data row 0 is position 1 when the list has one
        // header.
        int position = i + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** The XListView's pull-to-refresh header text ("正在刷新..." while a refresh runs). */
    static TextView refreshHeader(XListView list) {
        return (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
    }

    /** The XListView's "加载更多" footer text. */
    static TextView loadMoreFooter(XListView list) {
        ListAdapter adapter = list.getAdapter();
        // The footer is the last adapter position, which is count minus one.
        return (TextView) ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
    }

    static boolean canLoadMore(XListView list) {
        return loadMoreFooter(list).getVisibility() == View.VISIBLE;
    }

    /** Drags the list down from its top far past the refresh height and lets go (the screen in touch mode). */
    static void pullToRefresh(XListView list) {
        long now = SystemClock.uptimeMillis();
        // All three events share one down time. The move goes from y 10 to 400, a 390 pixel drag,
        // and the release happens at the same spot.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    private static void collect(View view, List<String> out) {
        // Hidden views and all their children are skipped so the result matches the screen;
        // TextViews with empty text are dropped as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
