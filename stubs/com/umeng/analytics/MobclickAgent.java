/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent), which is not served
 * here: sessions and events are written to the log under the tag "MobclickAgent" instead of being
 * sent to Umeng's servers.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static boolean sDebug;

    public static void setCheckDevice(boolean check) {
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
        log("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        log("pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String event) {
        log("event " + event);
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        log("event " + event + " " + params);
    }

    private static void log(String msg) {
        if (sDebug) {
            Log.d(TAG, msg);
        }
    }
}
