/*
 * Sends named analytics events to the stat event reporter. Each call first writes a debug log
 * line, then sends only when the shared settings singleton has events enabled. The second method
 * also attaches one key/value parameter.
 */
package app.ads.report;

import app.ad.model.MinovikManager;

import android.content.Context;

import com.minovik.sdk.utils.AdLog;
import com.cydelor.baseevent.StatOnEvent;

import java.util.HashMap;

public class AdEventTracker {

    public static void logEvent(Context context, String text) {
        AdLog.LogD("OnEvent", "onEvent msg = " + text);
        MinovikManager oSettings = MinovikManager.getInstance();
        if (!oSettings.settings.disableEvent) {
            StatOnEvent.Companion.onEvent(context, text);
        }
    }

    public static void logEventWithValue(Context context, String text, String key, String value) {
        AdLog.LogD("OnEvent", "onEvent msg = " + text + " key = " + key + " value = " + value);
        if (value == null) return;

        MinovikManager oSettings = MinovikManager.getInstance();
        if (!oSettings.settings.disableEvent) {
            HashMap<String, String> map = new HashMap<>();
            // A null value stops at the return above, after logging. Spaces become underscores, so
            // "level 3" is sent as "level_3".
            map.put(key, value.replace(" ", "_"));
            StatOnEvent.Companion.onEventWithParams(context, text, map);
        }


    }

}
