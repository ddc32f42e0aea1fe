/*
 * Backs the key-value contract with a private SharedPreferences file named at construction, and
 * reads directly from that file.
 */
package com.cydelor.common.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * shared preference store
 */
@Deprecated
public class SharedPrefStore implements KeyValueStore {

    private SharedPreferences.Editor editor;

    private SharedPreferences prefs;


    public SharedPrefStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // One editor is created here and reused by every put and remove, each of which commits on
        // its own.
        editor = prefs.edit();
    }

    @Override
    public boolean putString(String key, String value) {
        // commit() writes synchronously and returns false if the write fails, so callers see the
        // outcome.
        return editor.putString(key, value).commit();
    }


    @Override
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    @Override
    public boolean remove(String key) {
        return editor.remove(key).commit();
    }


}
