package com.melnetor.util;

import android.util.Log;

import java.util.HashMap;

public class DebugLog {

    public static void assertTrue(boolean b) {
        if (b) {
            return;
        }
        reportError("Assert failed!");
    }

    public static void logError(String tag, String format, Object... args) {
        // Passing null varargs logs the format string without formatting; reportError passes one
        // argument, which fills the single specifier in its format.
        Log.e(tag, (args != null ? String.format(format, args) : format));
    }

    public static void reportError(String content) {
        logError("DebugUtil", "reportError: %s", content);
    }

    /**
     * Both logInfo and logDebug discard their input.
     */
    public static void logInfo(String content) {
    }

    public static void logDebug(String content) {
    }

    private static HashMap<String, Long> durationMap;

}
