/*
 * Forwards activity lifecycle callbacks and event logging to BaseEventSdk, one call per method,
 * with no checks added. IaaSdk sends lifecycle calls here and IaaEvent sends events here.
 */
package com.cydelor.iaa.sdk;

import android.app.Activity;
import android.content.Context;

import com.cydelor.baseevent.sdk.BaseEventSdk;

import java.util.Map;

public class IaaTracker {

    private static Context context;

    public static void onActivityPause(Activity activity) {
        BaseEventSdk.onPause(activity);
    }

    public static void onActivityResume(Activity activity) {
        BaseEventSdk.onResume(activity);
    }

    public static void onActivityDestroy(Activity activity)
    {
        BaseEventSdk.onDestroy(activity);
    }

    public static void logEvent(Context context, String event) {
        BaseEventSdk.logEvent(context, event);
    }

    public static void logEventWithParams(Context context, String event, Map<String, String> params) {
        // Calls the same BaseEventSdk.logEvent name as above; the extra params argument selects
        // the overload.
        BaseEventSdk.logEvent(context, event, params);
    }
}
