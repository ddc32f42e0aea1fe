/*
 * Forwards an event name, a parameter map or a single key/value pair to the matching StatHelper
 * method. Each call swaps in the application context for the caller's context, and the map is
 * passed on as given.
 */
package com.melnetor.analytics;

import android.content.Context;

import java.util.Map;

public class MapEventLogger extends StatHelper {
    public static void logEvent(Context context, String name) {
        onEvent(context.getApplicationContext(), name);
    }

    public static void logEventWithMap(Context context, String name, Map<String , String> params) {
        onEventWithMap(context.getApplicationContext(), name, params);
    }

    public static void logEventWithParams(Context context, String name, String key, String value) {
        onEventWithParam(context.getApplicationContext(), name, key, value);
    }
}
