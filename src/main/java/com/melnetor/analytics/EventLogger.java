/*
 * Passes a name, optionally with one key/value parameter, to StatHelper. The application context
 * is used instead of the caller's context.
 */
package com.melnetor.analytics;

import android.content.Context;

public class EventLogger extends StatHelper {

    public static void logEvent(Context context, String name) {
        onEvent(context.getApplicationContext(), name);
    }

    public static void logEventWithParams(Context context, String name, String key, String value) {
        onEventWithParam(context.getApplicationContext(), name, key, value);
    }
}
