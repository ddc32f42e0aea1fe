/*
 * Static logging helpers that write under one fixed tag, with e and error both logging at error
 * level.
 */
package com.zalteto.utils;

import android.util.Log;

/**
 * The game center's log, under one tag.
 */
public class Logger {
    private static final String TAG = "GameCenter";

    public static void d(String message) {
        // String.valueOf turns a null message into "null" before it reaches Log.
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
