/*
 * The single place where beauty events reach StatOnEvent. The id-only and id-with-params forms map
 * to the matching Companion.onEvent overloads.
 */
package com.cydelor.beautyedit.event;

import android.content.Context;

import com.cydelor.baseevent.StatOnEvent;

import java.util.Map;

public class EventBridge {

    public static void logEvent(Context context, String id) {
        StatOnEvent.Companion.onEvent(context, id);
    }

    public static void logEvent(Context context, String id, Map<String, String> params) {
        StatOnEvent.Companion.onEvent(context, id, params);
    }


}
