package com.cydelor.common.utils;

import android.util.Log;

/** Log front of the render and camera code: writes to android.util.Log under the given tag. */
public class LogUtils {

    public static void d(String tag, Object msg) {
        Log.d(tag, Logger.text(msg));
    }

    public static void log(String tag, Object msg) {
        Log.d(tag, Logger.text(msg));
    }

    public static void i(String tag, Object msg) {
        Log.i(tag, Logger.text(msg));
    }

    public static void v(String tag, Object msg) {
        Log.v(tag, Logger.text(msg));
    }

    public static void v(String tag, String format, Object... args) {
        Log.v(tag, Logger.format(format, args));
    }
}
