/*
 * Static wrapper that passes event names, with or without string parameters, to IaaTracker, which
 * forwards them to BaseEventSdk unchanged.
 */
package com.cydelor.iaa.sdk;

import android.content.Context;

import java.util.Map;

/**
 * 埋点
 */
public class IaaEvent {

    /**
     * @param event   event
     */
    public static void logEvent(Context context, String event) {
        IaaTracker.logEvent(context, event);
    }

    /**
     * @param event   event
     * @param params  params
     */
    public static void logEventWithParams(Context context, String event, Map<String, String> params) {
        IaaTracker.logEventWithParams(context, event, params);
    }
}
