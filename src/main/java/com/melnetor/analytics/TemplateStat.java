/*
 * Applies the same template tagging as TemplateEventStat, through StatHelper. It also adds two
 * plain pass-throughs to StatHelper.onEvent.
 */
package com.melnetor.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public final class TemplateStat extends StatHelper {


    public static void logTemplateEvent(Context context, String eventKey, String templateName) {
        if (TextUtils.isEmpty(templateName)) {
            return;
        }
        StatHelper.onEventWithParam(context, eventKey, "template", templateName);
    }

    public static void logTemplateEventWithMap(Context context, String eventKey, String templateName, Map<String,String> params){
        if(TextUtils.isEmpty(templateName)||params==null){
            return;
        }
        // The caller's map gains the "template" entry and keeps it after the call. A map of 2
        // entries is logged as size 3 unless it already held "template".
        params.put("template", templateName);

        Log.d("FirebaseStat", "sendTempLateEvent: " + params.size());

        StatHelper.onEventWithMap(context, eventKey, params);

    }

    /**
     * logEvent and logTemplateShow both send the event name unchanged, with no parameters.
     */
    public static void logEvent(Context context, String eventKey) {
        StatHelper.onEvent(context, eventKey);
    }

    /** A template screen was shown. */
    public static void logTemplateShow(Context context, String eventKey) {
        StatHelper.onEvent(context, eventKey);
    }
}
