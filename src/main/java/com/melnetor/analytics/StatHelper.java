/*
 * Every method here ends in a StatApi.onEvent call, either directly or through onEventWithParam,
 * which builds a one-entry map. onEventPosition and onEventSource add a fixed key and drop events
 * whose value is empty or null.
 */
package com.melnetor.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.util.Util;
import com.melnetor.stat.StatApi;

import java.util.HashMap;
import java.util.Map;

public class StatHelper {
    /**
     * One map is reused for every main-thread call to onEventWithParam, which avoids allocating a
     * map per event.
     */
    private static final HashMap<String, String> cache = new HashMap<>();

    public static void onEvent(Context context, String eventName) {
        StatApi.onEvent(context, eventName);
    }

    public static void onEventWithMap(Context context, String eventName, Map<String, String> params) {
        StatApi.onEvent(context, eventName, params);
    }

    public static void onEventWithParam(Context context, String eventName, String paramKey, String paramValue) {
        // Off the main thread each call gets a fresh map, so background callers never touch the
        // shared cache. On the main thread the cache is cleared and refilled, so a map kept after
        // the call would change with the next main-thread event.
        HashMap<String, String> params = Util.isOnMainThread() ? cache : new HashMap<>();
        params.clear();
        params.put(paramKey, paramValue);

        StatApi.onEvent(context, eventName, params);
    }

    public static void onEventPosition(Context context, String eventName, String position) {
        if (TextUtils.isEmpty(position)) {
            return;
        }

        onEventWithParam(context, eventName, "position", position);
    }

    public static void onEventSource(Context context, String eventName, String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }

        onEventWithParam(context, eventName, "source", source);
    }
}
