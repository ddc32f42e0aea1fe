/*
 * Thin static entry points onto StatHelper's onEvent and onEventWithMap: reportEvent and
 * reportEditEvent both send a bare event name with no parameters, and reportEventMap adds the
 * given map.
 */
package com.melnetor.analytics;

import android.content.Context;

import java.util.Map;

/** Editing screens' events, sent through StatHelper. */
public class EditEventReporter extends StatHelper {

    public static void reportEvent(Context context, String eventName) {
        onEvent(context, eventName);
    }

    public static void reportEditEvent(Context context, String eventName) {
        onEvent(context, eventName);
    }

    public static void reportEventMap(Context context, String eventName, Map<String, String> params) {
        onEventWithMap(context, eventName, params);
    }
}
