package com.minovik.sdk.utils;

import android.util.Log;

/**
 * The SDK's log: debug lines only while debug mode is on (MinovikSdk.setDebugMode), errors always.
 */
public class AdLog {
    private static final String TAG = "Minovik";
    public static boolean debug = false;

    public static void LogD(String msg) {
        LogD(TAG, msg);
    }

    public static void LogD(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void LogE(String msg) {
        LogE(TAG, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
