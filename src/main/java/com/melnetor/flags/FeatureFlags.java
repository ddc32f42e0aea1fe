/*
 * Holds two process-wide boolean switches, each false until its setter changes it. They live only
 * in static memory, so each new process starts with both false.
 */
package com.melnetor.flags;

public class FeatureFlags {
    private static boolean flagOne = false;
    private static boolean flagTwo = false;

    public static boolean isFlagOne() {
        return flagOne;
    }

    public static void setFlagOne(boolean flagOne) {
        FeatureFlags.flagOne = flagOne;
    }

    public static boolean isFlagTwo() {
        return flagTwo;
    }

    public static void setFlagTwo(boolean flagTwo) {
        FeatureFlags.flagTwo = flagTwo;
    }
}
