package com.cydelor.mediabridgelib.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/** Times named steps: stopLogTime gives the milliseconds since the matching startLogTime. */
public class LogUtil {
    private static final Map<String, Long> START_TIMES = new HashMap<>();

    public static synchronized void startLogTime(String tag) {
        START_TIMES.put(tag, SystemClock.elapsedRealtime());
    }

    /** 0 when the step was never started. */
    public static synchronized long stopLogTime(String tag) {
        Long start = START_TIMES.remove(tag);
        return start == null ? 0 : SystemClock.elapsedRealtime() - start;
    }
}
