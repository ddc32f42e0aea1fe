/*
 * Writes debug and error lines to Android's Log, logging a null message as the text "null".
 */
package com.vallavan.lib.leto.log;

import android.util.Log;

public class LetoLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
