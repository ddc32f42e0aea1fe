package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnetor.selfie.AppConfig;

/**
 * App-wide settings kept in one preferences file, "global_prefs", outside any screen's own file.
 * A value is read with the type of the default given (Boolean, Integer, Long, Float or String);
 * the callers use the names get/put, getObject/putObject, getValue/setValue and readValue alike.
 * Needs AppConfig's application context, which the Application sets.
 */
public class GlobalPrefs {
    private static final String NAME = "global_prefs";

    private static SharedPreferences prefs() {
        return AppConfig.getInstance().appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static Object get(String key, Object defValue) {
        SharedPreferences p = prefs();
        if (!p.contains(key)) {
            return defValue;
        }
        if (defValue instanceof Boolean) {
            return p.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return p.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return p.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return p.getFloat(key, (Float) defValue);
        }
        return p.getString(key, defValue == null ? null : String.valueOf(defValue));
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor e = prefs().edit();
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else if (value == null) {
            e.remove(key);
        } else {
            e.putString(key, String.valueOf(value));
        }
        e.apply();
    }

    public static Object getObject(String key, Object defValue) {
        return get(key, defValue);
    }

    public static void putObject(String key, Object value) {
        put(key, value);
    }

    public static Object getValue(String key, Object defValue) {
        return get(key, defValue);
    }

    public static void setValue(String key, Object value) {
        put(key, value);
    }

    public static Object readValue(String key, Object defValue) {
        return get(key, defValue);
    }
}
