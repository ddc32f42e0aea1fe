package com.cydelor.common.utils;

import android.util.Log;

/**
 * Log front used by the editors, ads and templates: writes to android.util.Log under the given
 * tag, or under the tag set by setTag when none is given.
 */
public class LogUtil {

    private static String sTag = "LogUtil";

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void log(String tag, Object msg) {
        Log.d(tag == null ? sTag : tag, Logger.text(msg));
    }

    public static void d(String tag, Object msg) {
        Log.d(tag == null ? sTag : tag, Logger.text(msg));
    }

    public static void logD(String tag, Object msg) {
        Log.d(tag == null ? sTag : tag, Logger.text(msg));
    }

    public static void debug(String tag, Object msg) {
        Log.d(tag == null ? sTag : tag, Logger.text(msg));
    }

    public static void debugFormat(String tag, String format, Object... args) {
        Log.d(tag == null ? sTag : tag, Logger.format(format, args));
    }

    public static void logFormat(String tag, String format, Object... args) {
        Log.d(tag == null ? sTag : tag, Logger.format(format, args));
    }

    public static void info(String tag, Object msg) {
        Log.i(tag == null ? sTag : tag, Logger.text(msg));
    }

    public static void error(String tag, Object msg) {
        Log.e(tag == null ? sTag : tag, Logger.text(msg));
    }
}
