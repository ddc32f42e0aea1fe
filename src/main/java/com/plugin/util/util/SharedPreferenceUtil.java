/*
 * Typed access to one SharedPreferences file of the plugin screens, named by the subclass. The
 * "2" accessors are the same reads and writes under the names the newer subclasses use.
 */
package com.plugin.util.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
    private final SharedPreferences preferences;

    public SharedPreferenceUtil(Context context, String name) {
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putInt(String key, int value) {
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

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putInt2(String key, int value) {
        putInt(key, value);
    }

    public int getInt2(String key, int defValue) {
        return getInt(key, defValue);
    }

    public void putLong2(String key, long value) {
        putLong(key, value);
    }

    public long getLong2(String key, long defValue) {
        return getLong(key, defValue);
    }

    public void putBoolean2(String key, boolean value) {
        putBoolean(key, value);
    }

    public boolean getBoolean2(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }
}
