/*
 * Typed access to one SharedPreferences file of the plugin screens, named by the subclass.
 */
package com.plugin.util.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
    private final SharedPreferences preferences;

    /**
     * Holding the application context keeps the preferences from tying up an activity. Instances
     * that use the same name read and write one shared file.
     */
    public SharedPreferenceUtil(Context context, String name) {
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putInt(String key, int value) {
        // Each put opens its own editor and applies it on its own. apply makes the value readable
        // in this process at once, but writes it to disk in the background.
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Like the other getters, this returns defValue when the key is absent. A key stored with a
     * different type makes the read fail with ClassCastException.
     */
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
