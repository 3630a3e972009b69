/*
 * Countdown timer that drives a Button: each tick disables it and shows the seconds left, and
 * onFinish restores the saved text and enables it again.
 */
package com.melriza.sxszgjj.Common.Util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Countdown on an SMS-code send button: the button is disabled and shows the seconds left on
 * every tick, and gets its text back and is enabled again when the time is up.
 * The flag argument of the callers ("1", or "22" in JkrlxfsxgActivity) changes nothing here.
 */
public class TimeCount extends CountDownTimer {
    private Button btn;
    private CharSequence text;

    public TimeCount(Context context, long millisInFuture, long countDownInterval, Button btn, String flag) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
        // The text the button has before the countdown, restored by onFinish.
        this.text = btn.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Repeated on every tick, so the button stays disabled from the first tick until onFinish.
        btn.setEnabled(false);
        // Whole seconds, rounded down, so 59,400 ms left shows "59秒".
        btn.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        // Puts back the text saved in the constructor, not whatever the button showed before the
        // last tick.
        btn.setText(text);
        btn.setEnabled(true);
    }
}
