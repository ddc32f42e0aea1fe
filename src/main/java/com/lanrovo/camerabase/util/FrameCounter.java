/*
 * Counts calls per tag and, once a second or more has passed, logs the average rate and starts a
 * new count.
 */
package com.lanrovo.camerabase.util;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts frames per tag and logs the rate once a second.
 */
public class FrameCounter {
    /**
     * For each tag, index 0 is when the current window began and index 1 is the calls counted in
     * it.
     */
    private static final Map<String, long[]> counters = new HashMap<>();

    public static synchronized void count(String tag) {
        long now = SystemClock.elapsedRealtime();
        long[] c = counters.get(tag);
        if (c == null) {
            counters.put(tag, new long[]{now, 1});
            return;
        }
        c[1]++;
        if (now - c[0] >= 1000) {
            Log.d(tag, "fps=" + c[1] * 1000 / (now - c[0]));
            c[0] = now;
            c[1] = 0;
        }
    }
}
