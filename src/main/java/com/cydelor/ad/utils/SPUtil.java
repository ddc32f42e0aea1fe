/*
 * Named preference files of the ad SDK. init keeps the application context and then runs the
 * given task; every getter before init answers its default.
 */
package com.cydelor.ad.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    /**
     * Holds the application context, so keeping it in a static field does not keep an activity
     * alive.
     */
    private static Context sContext;

    public static void init(Context context, Runnable onReady) {
        // The context is stored before onReady runs, so the task can already read and write
        // preferences.
        sContext = context.getApplicationContext();
        if (onReady != null) {
            onReady.run();
        }
    }

    private static SharedPreferences prefs(String file) {
        // Answers null until init, and every getter and setter below checks for that.
        return sContext == null ? null : sContext.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean contains(String file, String key) {
        SharedPreferences sp = prefs(file);
        // Answers false before init.
        return sp != null && sp.contains(key);
    }

    public static long getLong(String file, String key, long def) {
        SharedPreferences sp = prefs(file);
        return sp == null ? def : sp.getLong(key, def);
    }

    /**
     * Before init the value is dropped without notice.
     */
    public static void putLong(String file, String key, long value) {
        SharedPreferences sp = prefs(file);
        if (sp != null) {
            // apply writes to disk in the background, but getters see the new value at once.
            sp.edit().putLong(key, value).apply();
        }
    }

    public static boolean getBoolean(String file, String key, boolean def) {
        SharedPreferences sp = prefs(file);
        return sp == null ? def : sp.getBoolean(key, def);
    }

    public static void putBoolean(String file, String key, boolean value) {
        SharedPreferences sp = prefs(file);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public static String getString(String file, String key, String def) {
        SharedPreferences sp = prefs(file);
        return sp == null ? def : sp.getString(key, def);
    }

    public static void putString(String file, String key, String value) {
        SharedPreferences sp = prefs(file);
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }
}
