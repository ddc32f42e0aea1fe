/*
 * Routes Android page lifecycle events and named analytics events to the StatOnEvent companion.
 * EventLogger and AdSdkFacade both reach StatOnEvent through this class.
 */
package com.cydelor.iaa.sdk;

import android.app.Activity;
import android.content.Context;

import com.cydelor.baseevent.StatOnEvent;

import java.util.Map;

/**
 * Static pass-through to StatOnEvent. Every call forwards its arguments unchanged and adds no
 * checks.
 */
public class BaseEventProxy {

    private static Context appContext;

    public static void trackPageEnter(Activity activity){
        StatOnEvent.Companion.onCreate(activity);
    }

    /**
     * Page exit maps to StatOnEvent.onPause and page leave maps to onResume, so callers choose by
     * this class's method name, not the StatOnEvent name.
     */
    public static void trackPageExit(Activity activity){
        StatOnEvent.Companion.onPause(activity);
    }

    public static void trackPageLeave(Activity activity){
        StatOnEvent.Companion.onResume(activity);
    }

    public static void logEvent(Context context, String name){
        StatOnEvent.Companion.logEvent(context, name);
    }

    public static void logEventWithParams(Context context, String eventName, Map<String, String> params){
        StatOnEvent.Companion.logEventWithParams(context, eventName, params);
    }
}
