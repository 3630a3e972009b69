/*
 * Helpers for laying out views.
 */
package com.melriza.sxszgjj.Common.Util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * View helpers.
 */
public class Utils {

    /**
     * A ListView inside a ScrollView shows only one row unless its height is fixed. This sets the
     * height to the measured height of every row plus the dividers between them, so it must run
     * after setAdapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter the height is left as it is.
        if (listAdapter == null) {
            return;
        }
        int widthSpec;
        // Before the first layout the width is 0, so rows are then measured without a width limit
        // and wrapped text may measure shorter.
        if (listView.getWidth() > 0) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        } else {
            widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each row gets a new view without recycling, and only its measured height is used.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(widthSpec, heightSpec);
            totalHeight += listItem.getMeasuredHeight();
        }
        // The ListView must already have layout params, as it does once it is inflated into a
        // parent.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304. An empty list
        // gives 0.
        params.height = totalHeight + (listView.getDividerHeight() * (count > 0 ? count - 1 : 0));
        listView.setLayoutParams(params);
    }
}
