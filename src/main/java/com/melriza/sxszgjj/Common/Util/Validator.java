/*
 * Checks the format of ID card numbers, and for 18-character numbers also their check character.
 */
package com.melriza.sxszgjj.Common.Util;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class Validator {
    /** First-generation ID number: 15 digits, the date as yyMMdd. */
    private static final Pattern ID_CARD_15 = Pattern.compile("^[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$");
    /** Second-generation ID number: 18 characters, the date as yyyyMMdd, last a digit or X. */
    private static final Pattern ID_CARD_18 = Pattern.compile("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * True for a valid PRC resident ID number: 15 digits, or 18 characters whose last one is the
     * GB 11643 check character.
     */
    public static boolean isIDCard(String idCard) {
        // A 15-digit number passes on the pattern alone, because it has no check character.
        if (ID_CARD_15.matcher(idCard).matches()) {
            return true;
        }
        if (!ID_CARD_18.matcher(idCard).matches()) {
            return false;
        }
        int sum = 0;
        // The 18-character pattern makes the first 17 characters digits, so charAt(i) - '0' is
        // each digit's value.
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum mod 11 picks the expected character. For example, a sum of 100 gives
        // 100 % 11 = 1, so the last character must be CHECK_CODES[1], '0'. A lowercase x counts as
        // X.
        return CHECK_CODES[sum % 11] == Character.toUpperCase(idCard.charAt(17));
    }
}
