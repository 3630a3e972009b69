/*
 * Builds its content view in code when constructed and offers two static show factories that
 * create, configure and display a new instance on every call. The timed factory wraps the first
 * one, forces cancelable to false and posts a delayed dismiss on the main looper. An empty message
 * hides the text line so only the spinner shows.
 */
package com.melriza.sxszgjj.View;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melriza.sxszgjj.R;

/**
 * Progress overlay: a spinner with a short message on a dark rounded panel, in the frameless
 * R.style.ProgressHUD dialog. dismiss() may be called any number of times.
 */
public class ProgressHUD extends Dialog {
    private TextView messageTv;

    public ProgressHUD(Context context) {
        // The theme comes from R.style.ProgressHUD; the content view is set right after, so
        // messageTv exists before any setMessage call.
        super(context, R.style.ProgressHUD);
        setContentView(buildView(context));
    }

    private View buildView(Context context) {
        int padding = dp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setMinimumWidth(dp(context, 120));
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB black with alpha 0xCC, about 80 % opacity, so the screen behind stays faintly
        // visible.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(context, 8));
        root.setBackground(background);

        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        root.addView(spinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        messageTv = new TextView(context);
        messageTv.setTextColor(Color.WHITE);
        messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageTv.setPadding(0, dp(context, 8), 0, 0);
        root.addView(messageTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * Converts dp to whole pixels, dropping any fraction; e.g. at density 2.625, 8 dp gives 21 px
     * and 120 dp gives 315 px.
     */
    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private void setMessage(CharSequence message) {
        // TextUtils.isEmpty treats null and zero length alike, so a null message also gives a
        // spinner-only panel.
        if (TextUtils.isEmpty(message)) {
            messageTv.setVisibility(View.GONE);
        } else {
            messageTv.setVisibility(View.VISIBLE);
            messageTv.setText(message);
        }
    }

    /**
     * Shows a HUD with message. The spinner always turns, so indeterminate changes nothing.
     */
    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
                                   boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // A null listener is accepted; a cancel then just closes the HUD.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /**
     * Shows a HUD with message that the user cannot cancel and that dismisses itself after
     * timeoutMs unless it was dismissed before.
     */
    public static ProgressHUD show(Context context, CharSequence message, long timeoutMs,
                                   DialogInterface.OnCancelListener cancelListener) {
        final ProgressHUD dialog = show(context, message, true, false, cancelListener);
        // Bound to the main looper, so the timeout's dismiss runs on the UI thread; the delay
        // counts from the moment show returns.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The isShowing check makes the timeout do nothing when the HUD was already
                // dismissed; the Runnable keeps a reference to the dialog until it runs.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, timeoutMs);
        return dialog;
    }
}
