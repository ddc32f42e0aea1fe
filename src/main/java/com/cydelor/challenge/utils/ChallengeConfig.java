package com.cydelor.challenge.utils;

import android.content.Context;

/** One-time flags of the community screens (a hint shown, a first fetch done), kept per install. */
public class ChallengeConfig {
    private static final String PREFS = "challenge_config";

    public static boolean isFeatureUsed(Context context, String feature) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(feature, false);
    }

    public static void setFeatureUsed(Context context, String feature) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(feature, true).apply();
    }
}
