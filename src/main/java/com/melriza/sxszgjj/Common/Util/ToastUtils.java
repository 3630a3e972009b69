/*
 * Shortcuts for showing a Toast with a given duration.
 */
package com.melriza.sxszgjj.Common.Util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short-hands for Toast.
 */
public class ToastUtils {

    public static void showShort(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public static void show(Context context, String message, int duration) {
        // Toast.makeText needs a thread with a Looper, so these methods should be called on the UI
        // thread.
        Toast.makeText(context, message, duration).show();
    }
}
