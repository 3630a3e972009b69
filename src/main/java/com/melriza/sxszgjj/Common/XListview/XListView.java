/*
 * Turns a ListView into a pull-to-refresh, load-more list by resizing a header TextView during
 * drags and watching scroll state for the bottom row. onTouchEvent grows the header while the list
 * is at its top. On release it either locks the header at refreshHeight and starts a refresh, or
 * collapses it. Scrolling to the bottom and clicking the footer both go through startLoadMore.
 * pullRefreshing and pullLoading block repeated callbacks until the owner calls stopRefresh or
 * stopLoadMore. The view is its own scroll listener, so calling setOnScrollListener from outside
 * replaces it.
 */
package com.melriza.sxszgjj.Common.XListview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more. It has exactly one header view, the refresh
 * header, so list position 1 is adapter row 0. Dragging the list down past REFRESH_HEIGHT while
 * it is at the top and pull-refresh is enabled calls onRefresh; reaching the "加载更多" footer, by
 * scrolling to the bottom or clicking it, calls onLoadMore while pull-load is enabled. The footer
 * is shown only while pull-load is enabled. stopRefresh and stopLoadMore may be called when
 * nothing is running.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /** Header height, in dp, past which a release starts a refresh. */
    private static final int REFRESH_HEIGHT = 60;
    /** The header follows the finger at 1/OFFSET_RADIO of the drag. */
    private static final float OFFSET_RADIO = 1.8f;

    private LinearLayout headerView;
    private TextView headerText;
    private LinearLayout footerView;
    private TextView footerText;
    private IXListViewListener listener;

    /**
     * REFRESH_HEIGHT converted to pixels once, e.g. 180 px at density 3.0; every header height
     * below is in pixels.
     */
    private final int refreshHeight;
    /**
     * Raw Y of the previous touch event; -1 means no gesture is in progress, and up or cancel
     * resets it so the next drag starts fresh.
     */
    private float lastY = -1;
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;
    /**
     * Load-more starts disabled, matching the footer text that starts GONE.
     */
    private boolean enablePullLoad = false;
    private boolean pullLoading = false;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, REFRESH_HEIGHT,
                context.getResources().getDisplayMetrics());

        headerView = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setText("下拉刷新");
        // The header text starts at height 0, so the header takes no space until a drag grows it;
        // setHeaderHeight changes only this height.
        headerView.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so clicking it reaches no OnItemClickListener.
        addHeaderView(headerView, null, false);

        footerView = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setText("加载更多");
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        footerText.setPadding(0, padding, 0, padding);
        footerText.setVisibility(View.GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerView.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footerView, null, false);

        // super is called directly so that this view receives its own scroll-state changes and can
        // detect the last row when scrolling stops.
        super.setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // Disabling collapses a pulled-out header, but a refresh already running keeps
        // pullRefreshing true until stopRefresh.
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    /**
     * Shows the footer and allows load-more when enable is true, hides it otherwise. Either way an
     * unfinished load-more is reset.
     */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        pullLoading = false;
        footerText.setText("加载更多");
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        pullRefreshing = false;
        headerText.setText("下拉刷新");
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        pullLoading = false;
        footerText.setText("加载更多");
    }

    private int getHeaderHeight() {
        return headerText.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerText.getLayoutParams();
        // Negative heights are clamped to 0, so an upward drag shrinks the header but never below
        // zero.
        params.height = height < 0 ? 0 : height;
        headerText.setLayoutParams(params);
    }

    private void startLoadMore() {
        // Guards repeated triggers: another scroll to the bottom or another click while loading
        // does nothing until stopLoadMore or setPullLoadEnable clears pullLoading.
        if (!enablePullLoad || pullLoading) {
            return;
        }
        pullLoading = true;
        footerText.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, so the delta is not changed by the list's own scrolling
                // during the drag.
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded down only records its position and yields a delta of 0.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Works only while the first row is visible. Once the header is out it keeps
                // following the finger, even on upward moves, so dragging up shrinks it back.
                // Example: a 90 px downward move adds 90 / 1.8 = 50 px.
                if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    headerText.setText(getHeaderHeight() > refreshHeight ? "松开刷新数据" : "下拉刷新");
                    // Keeps the list pinned to its top while the header grows; returning true
                    // stops the ListView from also scrolling with this move.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // Example with refreshHeight 180 px: a release at 200 px locks the header at 180
                // and calls onRefresh, and a release at 120 px collapses it to 0.
                if (enablePullRefresh && !pullRefreshing && getHeaderHeight() > 0) {
                    if (getHeaderHeight() > refreshHeight) {
                        pullRefreshing = true;
                        headerText.setText("正在刷新...");
                        setHeaderHeight(refreshHeight);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and the footer, so this fires when the footer row is the
        // last visible one after scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
