package com.zalteto.utils;

import android.content.Context;

import com.melnetor.analytics.StatHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The game center's statistics: an event and its JSON fields go to the app's analytics.
 */
public class StatsReporter {
    public static final String EVENT_SHORTCUT = "gc_shortcut";

    public static void report(Context context, String event, JSONObject fields) {
        Map<String, String> params = new HashMap<>();
        Iterator<String> keys = fields.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, fields.optString(key));
        }
        StatHelper.onEventWithMap(context, event, params);
    }
}
