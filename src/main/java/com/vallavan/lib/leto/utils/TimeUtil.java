package com.vallavan.lib.leto.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** Milliseconds since the epoch, given as text, as "yyyy-MM-dd HH:mm:ss.SSS". */
    public static String formatTime(String millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(Long.parseLong(millis)));
    }
}
