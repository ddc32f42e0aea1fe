/*
 * Static access to the key-value store named "cloud_algo". Writes pick the typed setter from the
 * value's runtime type, and reads pick the typed getter from the default's type.
 */
package com.lanrovo.compoent.cloudalgo.common;

import android.content.Context;
import android.util.Log;

import com.cydelor.storagesdk.KeyValueStore;
import com.cydelor.storagesdk.StorageSdk;

public class CloudStorage {

    public static void put(Context context, String key, Object obj) {
        final String name = "cloud_algo";

        putToStore(context, name, key, obj);
    }

    public static void putToStore(Context context, String storeName, String key, Object obj) {
        // A null value or context writes nothing. Store failures are logged, not thrown.
        if (obj == null || context == null)
            return;

        try {
            KeyValueStore store = StorageSdk.Companion.getStore(storeName);
            if (obj instanceof String) {
                store.putString(key, (String) obj);
            } else if (obj instanceof Integer) {
                store.putInt(key, (Integer) obj);
            } else if (obj instanceof Boolean) {
                store.putBoolean(key, (Boolean) obj);
            } else if (obj instanceof Float) {
                store.putFloat(key, (Float) obj);
            } else if (obj instanceof Long) {
                store.putLong(key, (Long) obj);
            } else {
                // Any other type is saved as its toString text, so reading it back needs a String
                // default.
                store.putString(key, obj.toString());
            }
        } catch (Exception e) {
            Log.e("CloudStorage", "Failed to write \"" + key + "\" to store \"" + storeName + "\"", e);
        }
    }

    public static Object get(Context context, String key, Object defaultObject) {
        final String name = "cloud_algo";

        return getFromStore(context, name, key, defaultObject);
    }

    public static Object getFromStore(Context context, String storeName, String key, Object defaultObject) {

        // A null context returns null even when a default is given. The context is otherwise
        // unused.
        if (context == null) {
            return null;
        } else {
            KeyValueStore store = StorageSdk.Companion.getStore(storeName);
            if (defaultObject instanceof String) {
                return store.getString(key, (String) defaultObject);
            } else if (defaultObject instanceof Integer) {
                return store.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Boolean) {
                return store.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Float) {
                return store.getFloat(key, (Float) defaultObject);
            } else if (defaultObject instanceof Long) {
                return store.getLong(key, (Long) defaultObject);
            } else {
                // Unsupported default types, including a null default, return null without
                // touching the key.
                return null;
            }
        }
    }

    public static void remove(String key) {
        final String name = "cloud_algo";

        StorageSdk.Companion.getStore(name).remove(key);
    }
}
