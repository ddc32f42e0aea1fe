/*
 * Every level goes to android.util.Log through two helpers. text turns a message into a string,
 * and format applies String.format only when arguments are present. If formatting throws, format
 * falls back to the raw pattern. The many methods of one level differ only in name. LogUtil and
 * LogUtils reuse these package-private helpers.
 */
package com.cydelor.common.utils;

import android.util.Log;

/**
 * The app's log front. Each call writes to android.util.Log under the given tag; a Throwable
 * message is written with its stack trace, and the *Format/*f/printf forms format their message
 * with String.format when arguments are given.
 */
public class Logger {

    public static void log(String tag, Object msg) {
        Log.d(tag, text(msg));
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, text(msg));
    }

    /**
     * Uses the fixed tag "Logger".
     */
    public static void debug(Object msg) {
        Log.d("Logger", text(msg));
    }

    public static void debug(String tag, Object msg) {
        Log.d(tag, text(msg));
    }

    /**
     * Java prefers non-varargs overloads, so debug(tag, "x") resolves to debug(String, Object);
     * this one is chosen only when arguments follow the format.
     */
    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void debugf(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void debugFormat(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void logf(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void logFormat(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void printf(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void logMessage(String tag, Object msg) {
        Log.d(tag, text(msg));
    }

    public static void i(String tag, Object msg) {
        Log.i(tag, text(msg));
    }

    public static void info(String tag, Object msg) {
        Log.i(tag, text(msg));
    }

    public static void logInfo(String tag, Object msg) {
        Log.i(tag, text(msg));
    }

    public static void verbose(String tag, Object msg) {
        Log.v(tag, text(msg));
    }

    public static void logVerbose(String tag, Object msg) {
        Log.v(tag, text(msg));
    }

    public static void verboseFormat(String tag, String format, Object... args) {
        Log.v(tag, format(format, args));
    }

    public static void w(String tag, Object msg) {
        Log.w(tag, text(msg));
    }

    public static void warn(String tag, Object msg) {
        Log.w(tag, text(msg));
    }

    public static void logWarn(String tag, Object msg) {
        Log.w(tag, text(msg));
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, text(msg));
    }

    public static void error(String tag, Object msg) {
        Log.e(tag, text(msg));
    }

    public static void logError(String tag, Object msg) {
        Log.e(tag, text(msg));
    }

    public static void logException(String tag, Object msg) {
        Log.e(tag, text(msg));
    }

    /** Writes the caller's stack under the tag. */
    public static void trace(String tag) {
        // The Throwable is created only to capture the current stack and is never thrown.
        Log.v(tag, Log.getStackTraceString(new Throwable("trace")));
    }

    /**
     * A null message becomes the text "null" through String.valueOf.
     */
    static String text(Object msg) {
        if (msg instanceof Throwable) {
            return Log.getStackTraceString((Throwable) msg);
        }
        return String.valueOf(msg);
    }

    static String format(String format, Object... args) {
        // With no arguments the pattern is logged as is, so a literal % cannot throw; a null
        // pattern becomes "null".
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            // For example, format("%d files", 3) gives "3 files", while format("%d", "x") throws
            // IllegalFormatConversionException and logs the raw "%d".
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
