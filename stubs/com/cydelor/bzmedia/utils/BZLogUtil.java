package com.cydelor.bzmedia.utils;

import android.util.Log;

/**
 * Stand-in for the BZMedia SDK's log helper.
 */
public final class BZLogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
