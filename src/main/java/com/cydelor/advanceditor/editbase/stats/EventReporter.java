/*
 * Sends analytics events through the shared StatsHolder instance, either with no parameters, with
 * one key/value pair wrapped in a new map, or with a map the caller supplies. getModuleName turns
 * a numeric module id into the label used in those events.
 */
package com.cydelor.advanceditor.editbase.stats;

import android.content.Context;

import com.cydelor.baseevent.StatsHolder;

import java.util.HashMap;
import java.util.Map;

public class EventReporter {
    /**
     * Put event api for statistic
     *
     * @param context   context
     * @param eventName event name
     */
    public static void reportEvent(Context context, String eventName) {
        StatsHolder.INSTANCE.onEvent(context, eventName);
    }

    /**
     * A new map is built on every call, so each event gets its own one-entry parameter map.
     */
    public static void reportEventParam(Context context, String eventName, String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        StatsHolder.INSTANCE.onEvent(context, eventName, params);
    }


    public static void reportEventMap(Context context, String eventName, Map<String, String> params) {
        StatsHolder.INSTANCE.onEvent(context, eventName, params);
    }

    /**
     * Known ids map to fixed labels, and any other id falls back to its decimal string; for
     * example, 4 gives "filter" while 5 gives "5".
     */
    public static String getModuleName(int moduleName) {
        String statsName = String.valueOf(moduleName);
        switch (moduleName) {
            case 4:
                statsName = "filter";
                break;
            case 7:
                statsName = "sticker";
                break;
            case 16:
                statsName = "photoboothv2";
                break;
            case 14:
                statsName = "graffiti";
                break;
            case 12:
                statsName = "font";
                break;
            case 17:
                statsName = "particle";
                break;
            case 9:
                statsName = "collageex";
                break;
        }
        return statsName;
    }

}
