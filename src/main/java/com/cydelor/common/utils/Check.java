package com.cydelor.common.utils;

import android.util.Log;

/**
 * The media code's debug switch (set by MediaInitializer) and its assertions: a failed assertion is
 * logged with its stack, and thrown as an AssertionError in debug mode.
 */
public class Check {

    private static volatile boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /** Debug bookkeeping (codec reference tracking) is on. */
    public static boolean isEnabled() {
        return sDebug;
    }

    public static boolean isDisabled() {
        return !sDebug;
    }

    public static boolean isLogDisabled() {
        return !sDebug;
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            AssertionError error = new AssertionError("check failed");
            Log.e("Check", "check failed", error);
            if (sDebug) {
                throw error;
            }
        }
    }

    public static void isTrue(boolean condition) {
        assertTrue(condition);
    }

    public static void ensure(boolean condition) {
        assertTrue(condition);
    }
}
