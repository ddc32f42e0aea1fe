/*
 * Sends an event with a single "id" or "template" parameter through StatHelper.onEventWithParam.
 * An empty or null value drops the event, so nothing is sent.
 */
package com.melnetor.analytics;

import android.content.Context;
import android.text.TextUtils;

public class IdAndTemplateStat extends StatHelper {

    public static void logIdParam(Context context, String eventKey, String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        StatHelper.onEventWithParam(context, eventKey, "id", id);
    }

    public static void logTemplateParam(Context context, String eventKey, String template) {
        if (TextUtils.isEmpty(template)) {
            return;
        }
        StatHelper.onEventWithParam(context, eventKey, "template", template);
    }
}
