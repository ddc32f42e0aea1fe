/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which is not served
 * here: events are written to the log under the tag "FlurryAgent" instead of being sent.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static boolean sLogEnabled;

    public static void init(Context context, String apiKey) {
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void logEvent(String event) {
        if (sLogEnabled) {
            Log.d(TAG, "event " + event);
        }
    }

    public static void logEvent(String event, Map<String, String> params) {
        if (sLogEnabled) {
            Log.d(TAG, "event " + event + " " + params);
        }
    }
}
