package com.melnetor.util;

import android.os.SystemClock;

/** Lets one tap through per interval, so a double tap doesn't start a job twice. */
public class ClickThrottle {

    private static final long DEFAULT_INTERVAL = 500L;
    private static long sLastPass;

    public static boolean tryPass() {
        return tryPassInterval(DEFAULT_INTERVAL);
    }

    public static boolean verifyOperation() {
        return tryPass();
    }

    /** True, and the time is noted, when at least interval ms have passed since the last pass. */
    public static synchronized boolean tryPassInterval(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (sLastPass != 0 && now - sLastPass < interval) {
            return false;
        }
        sLastPass = now;
        return true;
    }
}
