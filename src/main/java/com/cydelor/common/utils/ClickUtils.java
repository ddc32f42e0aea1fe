package com.cydelor.common.utils;

import android.os.SystemClock;

/** Tells a tap that follows the previous one too closely (a double tap) from a new one. */
public class ClickUtils {
    private static final long MIN_INTERVAL = 500L;
    private static long lastClick;

    /** True when less than 500 ms passed since the last tap let through; else notes this tap. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < MIN_INTERVAL) {
            return true;
        }
        lastClick = now;
        return false;
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }
}
