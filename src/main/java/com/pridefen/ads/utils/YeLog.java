/*
 * The SDK's log: debug lines go to the Android log while ConfigFlags.logEnabled is on.
 */
package com.pridefen.ads.utils;

import android.util.Log;

import com.pridefen.ads.config.ConfigFlags;

public class YeLog {

    public static void debug(String tag, String msg) {
        if (ConfigFlags.logEnabled) {
            Log.d(tag, msg);
        }
    }
}
