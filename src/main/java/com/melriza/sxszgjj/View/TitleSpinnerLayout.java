/*
 * Builds in code a horizontal row of a padded 16 sp title TextView and a Spinner that takes the
 * remaining width. The Spinner is private, so the adapter, selection, prompt, background and
 * enabled state all go through the forwarding methods here. setTitle and setTitleText do the same
 * thing.
 */
package com.melriza.sxszgjj.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melriza.sxszgjj.Adapter.TitleSpinnerAdapter;

/**
 * A row with a title on the left and a Spinner filling the rest. The title may come from
 * android:text in the layout, or from setTitle / setTitleText. The Spinner reports its
 * selections, including the first one after the adapter is set and programmatic ones, to the
 * listener given to setSelectedListener.
 */
public class TitleSpinnerLayout extends LinearLayout {
    private TextView titleTv;
    private Spinner spinner;

    public TitleSpinnerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        titleTv = new TextView(context);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        titleTv.setPadding(padding, 0, padding, 0);
        // android:text, when the layout gives it, becomes the initial title; setTitle or
        // setTitleText replace it later.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleTv.setText(a.getText(0));
        a.recycle();
        addView(titleTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        spinner = new Spinner(context);
        // Zero width with weight 1 lets the Spinner fill the space after the title.
        addView(spinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setSpinnerAdapter(TitleSpinnerAdapter adapter) {
        // Accepts only a TitleSpinnerAdapter, so the row's items always come from that adapter
        // type.
        spinner.setAdapter(adapter);
    }

    public void setSelectedListener(AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }

    public void setSelection(int position) {
        spinner.setSelection(position);
    }

    /**
     * Text size of the title, in sp.
     */
    public void setTextSize(int size) {
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setPrompttitle(String prompt) {
        // The prompt is the heading the Spinner shows above its choices when it opens them as a
        // dialog.
        spinner.setPrompt(prompt);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setTitleText(String title) {
        titleTv.setText(title);
    }

    /**
     * Background of the Spinner, e.g. a drop-down arrow image.
     */
    public void setBackgrounds(int resId) {
        spinner.setBackgroundResource(resId);
    }

    /**
     * Disabling the row also disables the Spinner, so its selection cannot be changed.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        spinner.setEnabled(enabled);
    }
}
