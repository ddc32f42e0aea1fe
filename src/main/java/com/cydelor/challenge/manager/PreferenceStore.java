/*
 * Wraps one private SharedPreferences file with a getter and setter per key; every write goes
 * through apply(), which updates memory at once and writes to disk in the background.
 */
package com.cydelor.challenge.manager;

import android.content.Context;
import android.content.SharedPreferences;

/** The community's flags and stamps kept on the device. */
public class PreferenceStore {
    private static final String PREFS = "challenge_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void putFlag(Context context, String key) {
        // Stores true under whatever key the caller gives.
        prefs(context).edit().putBoolean(key, true).apply();
    }

    public static void saveActivityStatus(Context context, int status) {
        prefs(context).edit().putInt("activity_status", status).apply();
    }

    /** The stamp the friend list was last brought up to, -1 before the first load. */
    public static long getFriendListTimestamp(Context context) {
        // 0, written by SessionManager.initFriendTimestamp, starts the list over; -1 is only the
        // default when nothing is stored.
        return prefs(context).getLong("friend_list_timestamp", -1);
    }

    public static void saveFriendListTimestamp(Context context, long timeStamp) {
        prefs(context).edit().putLong("friend_list_timestamp", timeStamp).apply();
    }

    public static boolean isMatchDialogShown(Context context, String uid) {
        // One key per user, e.g. uid "42" reads "match_dialog_42".
        return prefs(context).getBoolean("match_dialog_" + uid, false);
    }

    public static void setMatchDialogShown(Context context, String uid) {
        prefs(context).edit().putBoolean("match_dialog_" + uid, true).apply();
    }

    public static boolean shouldShowNewMatchGuidance(Context context) {
        // The stored value is inverted, so this is true until setNewMatchGuidanceShown runs.
        return !prefs(context).getBoolean("new_match_guidance", false);
    }

    public static void setNewMatchGuidanceShown(Context context) {
        prefs(context).edit().putBoolean("new_match_guidance", true).apply();
    }

    public static boolean isLikeTipsShown(Context context) {
        return prefs(context).getBoolean("like_tips", false);
    }

    public static void setLikeTipsShown(Context context, boolean shown) {
        // Unlike the other tip setters, this one can also set the flag back to false.
        prefs(context).edit().putBoolean("like_tips", shown).apply();
    }

    public static boolean shouldShowRulesTips(Context context) {
        return !prefs(context).getBoolean("rules_tips", false);
    }

    public static void setRulesTipsShown(Context context) {
        prefs(context).edit().putBoolean("rules_tips", true).apply();
    }

    public static boolean isBirthdayRequired(Context context) {
        // No method of this class writes this key; while it is absent, it reads false.
        return prefs(context).getBoolean("birthday_required", false);
    }
}
