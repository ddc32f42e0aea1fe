package com.melnetor.util;

import android.util.Log;

/**
 * The shell's log front: writes to android.util.Log under the given tag (a Throwable argument with
 * its stack), and marks named trace sections around slow work.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg, Throwable e) {
        Log.d(tag, msg, e);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void begin(String name) {
        Trace.begin(name);
    }

    public static void end(String name) {
        Trace.end(name);
    }

    public static void startTrace(String name) {
        Trace.begin(name);
    }

    public static void stopTrace(String name) {
        Trace.end(name);
    }
}
