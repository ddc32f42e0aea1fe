/*
 * Maps numeric edit-tool ids to analytics labels and forwards event ids, alone or with string
 * parameters, to StatOnEvent.Companion.onEvent.
 */
package com.cydelor.advanceditor.editbase.analytics;

import android.content.Context;

import com.cydelor.baseevent.StatOnEvent;

import java.util.HashMap;
import java.util.Map;

public class EditEventTracker {

    /**
     * Returns a fixed label for the seven listed ids. Any other id comes back as its decimal text,
     * so 3 yields "3" and 14 yields "graffiti".
     */
    public static String getTypeName(int resId) {
        String str = String.valueOf(resId);
        switch (resId) {
            case 4:
                return "filter";

            case 7:
                return "sticker";

            case 9:
                return "collageex";

            case 12:
                return "font";

            case 14:
                return "graffiti";

            case 16:
                return "photoboothv2";

            case 17:
                return "particle";

            default:
                return str;
        }
    }

    public static void reportEvent(Context context, String id) {
       StatOnEvent.Companion.onEvent(context, id);
    }

    public static void reportEventWithParam(Context context, String id, String key, String value) {
      // Wraps the single key/value pair in a new map so it goes through the same map-taking
      // onEvent overload that reportEventWithParams uses.
      HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
       StatOnEvent.Companion.onEvent(context, id, params);
    }

    public static void reportEventWithParams(Context context, String id, Map<String, String> params) {
        StatOnEvent.Companion.onEvent(context, id, params);
    }
}
