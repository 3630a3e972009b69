/*
 * Masks the middle of a string with asterisks for display.
 */
package com.melriza.sxszgjj.Common.Util;

/**
 * Masks a value for display, e.g. a phone number keeping the first 3 and last 4 characters.
 */
public class DataMasking {

    /**
     * Keeps the first keepStart and the last keepEnd characters of s and replaces every character
     * between them with "*". A null s gives "", and a value too short to have a middle part is
     * returned unchanged.
     */
    public static String toDesensity(String s, int keepStart, int keepEnd) {
        if (s == null) {
            return "";
        }
        if (s.length() <= keepStart + keepEnd) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, keepStart));
        // Writes one '*' per hidden character. For example, "13812345678" with 3 and 4 hides 11 -
        // 7 = 4 characters and gives "138****5678".
        for (int i = keepStart; i < s.length() - keepEnd; i++) {
            sb.append('*');
        }
        sb.append(s.substring(s.length() - keepEnd));
        return sb.toString();
    }
}
