/*
 * Sends events tagged with an "id" parameter, either alone or added to a caller-supplied map. The
 * event is skipped when the id is empty or null, or when the map is null.
 */
package com.melnetor.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public class IdStat extends StatHelper {


    public static void logIdEvent(Context context, String eventKey, String Id) {
        if (TextUtils.isEmpty(Id)) {
            return;
        }
        StatHelper.onEventWithParam(context, eventKey, "id", Id);
    }

    public static void logIdEventWithMap(Context context, String eventKey, String Id, Map<String,String> params){
        if(TextUtils.isEmpty(Id)||params==null){
            return;
        }
        // This writes into the caller's map, so the map keeps the "id" entry after the call and
        // any earlier "id" value is replaced.
        params.put("id", Id);

        Log.d("FirebaseStat", "sendTempLateEvent: " + params.size());

        StatHelper.onEventWithMap(context, eventKey, params);

    }
}
