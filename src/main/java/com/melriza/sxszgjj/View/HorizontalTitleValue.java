/*
 * Builds in code a horizontal row of a title TextView and a right-aligned value TextView that
 * takes the remaining width, both at 16 sp with 8 dp padding. After construction only the value
 * can be changed, through setValue.
 */
package com.melriza.sxszgjj.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row with a title on the left and a value on the right. The title may come from android:text
 * in the layout. Clicks go to the row itself, so a listener set on it sees this view's id.
 */
public class HorizontalTitleValue extends LinearLayout {
    private TextView titleTv;
    private TextView valueTv;

    public HorizontalTitleValue(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());

        titleTv = new TextView(context);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleTv.setPadding(padding, padding, padding, padding);
        // android:text from the layout becomes the title; without it the title stays empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleTv.setText(a.getText(0));
        a.recycle();
        addView(titleTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        valueTv = new TextView(context);
        valueTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        valueTv.setGravity(Gravity.END);
        valueTv.setPadding(padding, padding, padding, padding);
        // Zero width with weight 1 gives the value all the space after the title, and END gravity
        // moves its text to the right edge.
        addView(valueTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setValue(String value) {
        valueTv.setText(value);
    }
}
