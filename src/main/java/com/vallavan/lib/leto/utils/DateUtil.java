/*
 * Checks whether two epoch-millisecond instants fall on the same calendar day in the default time
 * zone.
 */
package com.vallavan.lib.leto.utils;

import java.util.Calendar;

public class DateUtil {

    public static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        // The year is compared too, because DAY_OF_YEAR repeats every year.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
