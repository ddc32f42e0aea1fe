/* Stand-in for Firebase Performance's Trace: a named time span with counters, kept locally. */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Trace {
    private final String name;
    private final Map<String, Long> metrics = new ConcurrentHashMap<>();
    private long startMillis = -1;
    private long durationMillis = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startMillis = SystemClock.elapsedRealtime();
    }

    /**
     * The duration is only kept in this stub; Firebase Performance uploads a stopped trace with
     * its metrics.
     */
    public void stop() {
        if (startMillis >= 0) {
            durationMillis = SystemClock.elapsedRealtime() - startMillis;
        }
    }

    public void incrementMetric(String metric, long by) {
        metrics.merge(metric, by, Long::sum);
    }

    public void incrementCounter(String counter) {
        incrementMetric(counter, 1);
    }
}
