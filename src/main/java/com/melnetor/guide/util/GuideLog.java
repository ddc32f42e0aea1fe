package com.melnetor.guide.util;

import android.util.Log;

/**
 * The guide's debug log: lines under the tag "Guide".
 */
public class GuideLog {
    private static final String TAG = "Guide";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
