/*
 * Stores, reads and removes single values in the private "share_data" preferences file, choosing
 * the typed SharedPreferences call from each value's runtime type. Writes go through
 * EditorCommitCompat, which uses the asynchronous apply when the platform has it and falls back to
 * commit otherwise.
 */
package com.cydelor.advanceditor.editbase.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Prefs util
 */
public class PrefsUtil {

    /**
     * String, Integer, Boolean, Float and Long keep their own type; any other object is saved as
     * its toString text, so a Double 1.5 is stored as the string "1.5". value must not be null,
     * since null matches no branch and reaches value.toString().
     */
    public static void putPref(Context context, String key, Object value) {

        SharedPreferences preferences =
                context.getSharedPreferences("share_data", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else {
            editor.putString(key, value.toString());
        }

        EditorCommitCompat.applyOrCommit(editor);
    }

    /**
     * The type read is chosen from defaultValue, so it must match the stored type: reading a key
     * written as an Integer with a String default makes SharedPreferences throw
     * ClassCastException. A null default or an unsupported type such as Double returns null
     * without reading.
     */
    public static Object getPref(Context context, String key, Object defaultValue) {

        Object object = null;

        SharedPreferences preferences =
                context.getSharedPreferences("share_data", context.MODE_PRIVATE);

        if (defaultValue instanceof String) {
            object = preferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            object = preferences.getInt(key, ((Integer) defaultValue).intValue());
        } else if (defaultValue instanceof Boolean) {
            object = preferences.getBoolean(key, ((Boolean) defaultValue).booleanValue());
        } else if (defaultValue instanceof Float) {
            object = preferences.getFloat(key, ((Float) defaultValue).floatValue());
        } else if (defaultValue instanceof Long) {
            object = preferences.getLong(key, ((Long) defaultValue).longValue());
        }

        return object;
    }

    /**
     * Removing a key that isn't present leaves the stored values unchanged.
     */
    public static void removePref(Context context, String key) {

        SharedPreferences preferences =
                context.getSharedPreferences("share_data", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        EditorCommitCompat.applyOrCommit(editor);
    }

    /**
     * Looks up apply() once by reflection when the class loads, so platforms without it still load
     * this class and run.
     */
    private static class EditorCommitCompat {

        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fall through
            }
            return null;
        }

        /**
         * A missing apply method or any reflection failure falls back to commit, which writes
         * synchronously on the calling thread; with apply the write is queued and the call returns
         * at once.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            if (applyMethod != null) {
                try {
                    applyMethod.invoke(editor);
                    return;
                } catch (IllegalArgumentException | IllegalAccessException ignored) {
                } catch (InvocationTargetException ignored) {
                }
            }
            editor.commit();
        }
    }
}
