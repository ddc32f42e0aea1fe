/*
 * Forwards an event together with its parameter map to EventBridge; it has no id-only form.
 */
package com.cydelor.beautyedit.event;

import android.content.Context;

import java.util.Map;

public class MapEventLogger {

    public static void logEvent(Context context, String event, Map<String, String> params) {
        EventBridge.logEvent(context, event, params);
    }
}
