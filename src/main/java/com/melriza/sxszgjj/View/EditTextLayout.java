/*
 * Builds in code a horizontal row of two children: a padded 16 sp title TextView and a single-line
 * EditText weighted to take the remaining width. Every public setter forwards to one of these two
 * children, so callers need not reach the EditText directly.
 */
package com.melriza.sxszgjj.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row with a title on the left and an EditText filling the rest. The title may come from
 * android:text in the layout or from setTitle.
 */
public class EditTextLayout extends LinearLayout {
    private TextView titleTv;
    private EditText editText;

    public EditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        titleTv = new TextView(context);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        titleTv.setPadding(padding, 0, padding, 0);
        // Reads android:text from the layout attributes; a row without it gets a null title, which
        // TextView shows as empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleTv.setText(a.getText(0));
        // Returns the TypedArray to the framework; it must not be read after this.
        a.recycle();
        addView(titleTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setSingleLine(true);
        // Width 0 with weight 1 lets the EditText fill whatever width the title leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setInfo(String info) {
        editText.setText(info);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setHintValue(String hint) {
        editText.setHint(hint);
    }

    public void setEditEnable(boolean enable) {
        editText.setEnabled(enable);
    }

    public void setFilters(InputFilter[] filters) {
        editText.setFilters(filters);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setMaxLength(int maxLength) {
        // Replaces any filters set through setFilters instead of adding to them, and setFilters
        // likewise drops this limit, so the later call decides which rule stays.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
}
