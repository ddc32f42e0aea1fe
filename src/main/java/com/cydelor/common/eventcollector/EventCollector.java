/*
 * Event reporting of the plugin screens: each event goes to the app's analytics.
 */
package com.cydelor.common.eventcollector;

import android.content.Context;

import com.melnetor.analytics.Analytics;

import java.util.Map;

public class EventCollector {

    public static void onEvent(Context context, String eventName) {
        Analytics.logEvent(context, eventName);
    }

    public static void onEvent(Context context, String eventName, Map<String, String> params) {
        Analytics.logEventWithParams(context, eventName, params);
    }
}
