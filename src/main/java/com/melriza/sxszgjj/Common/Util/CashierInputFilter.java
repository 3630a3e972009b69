/*
 * Input filter for amount fields. It rebuilds the text the edit would produce and cancels the edit
 * as soon as one rule fails. The rules are: only digits and dots, one dot not in first place, at
 * most two decimals, no digit after a leading zero, and an upper bound.
 */
package com.melriza.sxszgjj.Common.Util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Limits an amount field to digits and at most one decimal point, with at most two decimals,
 * no leading "." (and after a leading "0" only "."), and a value no larger than
 * Integer.MAX_VALUE. It keeps no state, so one instance may be shared by several EditTexts.
 */
public class CashierInputFilter implements InputFilter {
    /**
     * Zero or more digits or dots. The empty case is returned early, so the pattern only ever sees
     * typed text.
     */
    private static final Pattern PATTERN = Pattern.compile("([0-9]|\\.)*");
    private static final int POINTER_LENGTH = 2;
    private static final String POINTER = ".";
    private static final String ZERO = "0";
    private static final int MAX_VALUE = Integer.MAX_VALUE;

    public CashierInputFilter() {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Only the inserted slice counts, since start and end mark the part of source that is new.
        String sourceText = source.subSequence(start, end).toString();
        // Empty input is a deletion, so it always passes.
        if (TextUtils.isEmpty(sourceText)) {
            return null;
        }
        // Returning the replaced part of dest unchanged cancels the edit.
        CharSequence cancel = dest.subSequence(dstart, dend);
        if (!PATTERN.matcher(sourceText).matches()) {
            return cancel;
        }
        String destText = dest.toString();
        // Splices the typed text into the current text over the replaced range, so pastes and
        // mid-text edits are checked on the full result.
        String newText = destText.substring(0, dstart) + sourceText + destText.substring(dend);
        int pointer = newText.indexOf(POINTER);
        if (pointer >= 0) {
            // Only one decimal point, not in first place, and at most two decimals.
            if (pointer == 0 || newText.indexOf(POINTER, pointer + 1) >= 0) {
                return cancel;
            }
            // Counts the characters after the dot. For example, "12.3" plus "45" gives "12.345",
            // where 6 - 2 - 1 = 3 > 2, so the edit is cancelled.
            if (newText.length() - pointer - 1 > POINTER_LENGTH) {
                return cancel;
            }
        }
        // After a leading "0", only "." may follow, so "05" cannot be typed but "0.5" can.
        if (newText.startsWith(ZERO) && newText.length() > 1 && pointer != 1) {
            return cancel;
        }
        // The earlier checks leave only digits with at most one inner dot, so parseDouble succeeds
        // ("12." parses too). "3000000000" exceeds 2147483647 and is cancelled.
        if (Double.parseDouble(newText) > MAX_VALUE) {
            return cancel;
        }
        return null;
    }
}
