/*
 * Dialog with a title, a message and one button, built in code rather than from a layout. The
 * constructor builds the views once, and the setters only change their text and the click
 * listener, so they may be called in any order before show.
 */
package com.melriza.sxszgjj.Common.Util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message dialog with a title, a message and one button. The button does not dismiss the dialog
 * by itself; the listener does.
 */
public class MyDialog1 extends Dialog {
    private TextView titleTv;
    private TextView messageTv;
    private Button yes;
    /**
     * Stays null until setYesOnclickListener is called, and until then a click does nothing.
     */
    private onYesOnclickListener yesOnclickListener;
    /** The row of buttons, which MyDialog puts its "no" button into. */
    protected LinearLayout buttons;

    public MyDialog1(Context context) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildView(context));
    }

    private View buildView(Context context) {
        // 16 dp, converted to pixels for this screen's density, is used for the outer padding and
        // the space around the message.
        int padding = dp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The minimum width keeps the dialog from shrinking to a short message's width.
        root.setMinimumWidth(dp(context, 260));
        root.setPadding(padding, padding, padding, padding);

        titleTv = new TextView(context);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        titleTv.setTextColor(Color.BLACK);
        root.addView(titleTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        messageTv = new TextView(context);
        messageTv.setGravity(Gravity.CENTER);
        messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageTv.setTextColor(Color.DKGRAY);
        messageTv.setPadding(0, padding, 0, padding);
        root.addView(messageTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        yes = new Button(context);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });
        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weight 1 makes "yes" fill the row alone, and share it equally once MyDialog
        // adds "no".
        buttons.addView(yes, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * Converts dp to pixels and truncates toward zero, so 16 dp at density 1.5 gives 24.
     */
    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Only a String argument reaches this overload; a different CharSequence goes to
     * Dialog.setTitle, whose window title is hidden by FEATURE_NO_TITLE.
     */
    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }

    /**
     * Sets the button text and what a click on it does.
     */
    public void setYesOnclickListener(String str, onYesOnclickListener onYesOnclickListener) {
        yes.setText(str);
        this.yesOnclickListener = onYesOnclickListener;
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }
}
