/*
 * Static helpers that hand a named event, with or without a string parameter map, to
 * BaseEventProxy, which forwards it unchanged.
 */
package com.cydelor.iaa.sdk;

import android.content.Context;

import java.util.Map;

public class EventLogger {

    public static void logEvent(Context context, String name){
        BaseEventProxy.logEvent(context, name);
    }

    public static void logEventWithParams(Context context, String eventName, Map<String, String> params){
        BaseEventProxy.logEventWithParams(context, eventName, params);
    }
}
