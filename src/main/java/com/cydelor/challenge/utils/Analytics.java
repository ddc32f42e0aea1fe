/*
 * Forwards community event names to StatHelper, with no parameter, one key-value pair or a map,
 * using the app-wide context from AppHelper2 so callers need no Activity. toLogin passes a sign-in
 * request on to SelfieRouterInterface.
 */
package com.cydelor.challenge.utils;

import android.app.Activity;

import com.melnetor.analytics.StatHelper;
import com.melnetor.util.AppHelper2;

import java.util.HashMap;
import java.util.Map;

/** The community's events, on the app's event log; and the way to the sign-in. */
public class Analytics {

    public static void sendEvent(String event) {
        StatHelper.onEvent(AppHelper2.getInstance().context, event);
    }

    public static void sendEvent(String event, String key, String value) {
        StatHelper.onEventWithParam(AppHelper2.getInstance().context, event, key, value);
    }

    public static void sendEvent(String event, Map<String, String> params) {
        // The map is copied, so later edits by the caller don't reach the logged event.
        StatHelper.onEventWithMap(AppHelper2.getInstance().context, event, new HashMap<>(params));
    }

    public static void toLogin(Activity activity, int requestCode) {
        SelfieRouterInterface.jumpToLoginActivity(activity, requestCode);
    }
}
