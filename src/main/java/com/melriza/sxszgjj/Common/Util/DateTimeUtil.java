/*
 * Compares two calendar dates given as text.
 */
package com.melriza.sxszgjj.Common.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date comparisons on "yyyy-MM-dd" strings.
 */
public class DateTimeUtil {

    /**
     * Compares two "yyyy-MM-dd" dates: -1 when start is after end, 0 when they are equal and 1
     * when start is before end. 2 when either cannot be parsed.
     */
    public static int isDateStartSmaller(String start, String end) {
        // A new format is made on each call, since SimpleDateFormat keeps parse state and cannot
        // be shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
        try {
            Date startDate = format.parse(start);
            Date endDate = format.parse(end);
            // For example, start "2019-01-02" and end "2019-01-01" return -1, and swapping them
            // returns 1.
            if (startDate.getTime() > endDate.getTime()) {
                return -1;
            } else if (startDate.getTime() == endDate.getTime()) {
                return 0;
            } else {
                return 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
