/*
 * Debug logging of the ad SDK: messages are written only while sIsDebug is on (AdSdk.setDebug).
 * logV takes a format with its arguments, as String.format; logE always writes.
 */
package com.cydelor.ad.utils;

import android.util.Log;

import java.util.Locale;

public class DebugUtil {
    public static final String TAG = "LanrovoAdSdk";
    public static boolean sIsDebug = false;

    public static void logV(String format, Object... args) {
        if (sIsDebug) {
            Log.v(TAG, args.length == 0 ? format : String.format(Locale.US, format, args));
        }
    }

    public static void logE(String message) {
        Log.e(TAG, message);
    }

    public static void logJsonInfo(String from, Object data) {
        logV("%s config: %s", from, String.valueOf(data));
    }

    /**
     * A failed check stops a debug build at the fault; a release build only logs it.
     */
    public static void assertTrue(boolean condition) {
        if (!condition) {
            if (sIsDebug) {
                throw new AssertionError("LanrovoAdSdk check failed");
            }
            Log.w(TAG, "check failed");
        }
    }
}
