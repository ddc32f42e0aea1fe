package com.cydelor.iaa.sdk;

import android.app.Activity;
import android.content.Context;

import com.cydelor.baseevent.api.BaseEventApi;

import java.util.Map;

/**
 * Static pass-through to BaseEventApi. Every call forwards its arguments unchanged and adds no
 * checks.
 */
public class BaseEventProxy {

    private static Context appContext;

    public static void trackPageEnter(Activity activity){
        BaseEventApi.trackPageEnter(activity);
    }

    public static void trackPageExit(Activity activity){
        BaseEventApi.trackPageExit(activity);
    }

    public static void trackPageLeave(Activity activity){
        BaseEventApi.trackPageLeave(activity);
    }

    public static void logEvent(Context context, String name){
        BaseEventApi.logEvent(context, name);
    }

    public static void logEventWithParams(Context context, String eventName, Map<String, String> params){
        BaseEventApi.logEventWithParams(context, eventName, params);
    }
}
