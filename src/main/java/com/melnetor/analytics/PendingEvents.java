/*
 * enqueue appends entries that carry a name and no params to a static list. flush sends them in
 * insertion order through StatApi, then empties the list.
 */
package com.melnetor.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.melnetor.stat.StatApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Events held in a queue until flush(Context) sends them.
public class PendingEvents {
    private static class PendingEvent {
        PendingEvent(String name, HashMap<String, String> params) {
            this.name = name;
            this.params = params;
        }
        String name;
        HashMap<String, String> params;
    }

    private static final List<PendingEvent> pending = new ArrayList<>();

    public static void enqueue(String name) {
        pending.add(new PendingEvent(name, null));
    }

    public static void flush(Context context) {
        try {
            for (PendingEvent ev : pending ) {
                // Entries with an empty name are skipped. Entries with params use the map
                // overload, though enqueue only creates entries with null params.
                if (!TextUtils.isEmpty(ev.name) && ev.params != null) {
                    StatApi.onEvent(context, ev.name, ev.params);
                }
                else if (!TextUtils.isEmpty(ev.name)) {
                    StatApi.onEvent(context, ev.name);
                }
            }
            // This is reached only if every send returns normally. If a send throws, the exception
            // is swallowed before this line and the list keeps all its entries for the next flush.
            pending.clear();
        }catch (Exception e){

        }
    }

}
