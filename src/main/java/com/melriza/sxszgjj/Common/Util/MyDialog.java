/*
 * Two-button variant of MyDialog1 that adds a "no" button to the inherited button row.
 */
package com.melriza.sxszgjj.Common.Util;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Question dialog: MyDialog1 with a "no" button before its "yes" button. The buttons do not
 * dismiss the dialog by themselves; the listeners do.
 */
public class MyDialog extends MyDialog1 {
    private Button no;
    /**
     * Stays null until setNoOnclickListener is called, and until then a click does nothing.
     */
    private onNoOnclickListener noOnclickListener;

    public MyDialog(Context context) {
        super(context);
        no = new Button(context);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
        // Index 0 places "no" before the inherited "yes". Width 0 with weight 1 on both buttons
        // makes them share the row equally.
        buttons.addView(no, 0, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Sets the "no" button text and what a click on it does.
     */
    public void setNoOnclickListener(String str, onNoOnclickListener onNoOnclickListener) {
        no.setText(str);
        this.noOnclickListener = onNoOnclickListener;
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
