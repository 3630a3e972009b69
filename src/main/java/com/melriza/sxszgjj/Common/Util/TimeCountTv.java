/*
 * Countdown timer that drives any TextView, such as a clickable label, in the same way TimeCount
 * drives a Button.
 */
package com.melriza.sxszgjj.Common.Util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * TimeCount for a TextView used as the send control: the view is disabled and shows the seconds
 * left on every tick, and gets its text back and is enabled again when the time is up.
 * The flag argument of the callers ("1") changes nothing here.
 */
public class TimeCountTv extends CountDownTimer {
    private TextView tv;
    private CharSequence text;

    public TimeCountTv(Context context, long millisInFuture, long countDownInterval, TextView tv, String flag) {
        super(millisInFuture, countDownInterval);
        this.tv = tv;
        // The text the view has before the countdown, restored by onFinish.
        this.text = tv.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Repeated on every tick, so the view stays disabled and ignores clicks until onFinish.
        tv.setEnabled(false);
        // Whole seconds, rounded down, so 9,999 ms left shows "9秒".
        tv.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        tv.setText(text);
        tv.setEnabled(true);
    }
}
