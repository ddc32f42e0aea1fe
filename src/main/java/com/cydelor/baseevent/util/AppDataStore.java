package com.cydelor.baseevent.util;

import android.content.Context;
import android.util.Log;

import com.cydelor.storagesdk.KeyValueStore;
import com.cydelor.storagesdk.StorageSdk;

public class AppDataStore {

	/**
	 * Writes into the "app_data" store.
	 */
	public static void put(Context context, String name, Object obj) {
		putInStore(context, "app_data", name, obj);
	}

	public static void putInStore(Context context, String store, String name, Object obj) {

		// A null value or null context stores nothing; context is checked but never used
		// otherwise.
		if (obj == null || context == null) {
			return;
		}
		try {
			// Any failure from the store, including a missing store, is logged and not rethrown,
			// so a put can do nothing without the caller being told.
			KeyValueStore kvStore = StorageSdk.Companion.getStore(store);
			if (obj instanceof String) {
				kvStore.putString(name, (String) obj);
			} else if (obj instanceof Integer) {
				kvStore.putInt(name, (Integer) obj);
			} else if (obj instanceof Boolean) {
				kvStore.putBoolean(name, (Boolean) obj);
			} else if (obj instanceof Float) {
				kvStore.putFloat(name, (Float) obj);
			} else if (obj instanceof Long) {
				kvStore.putLong(name, (Long) obj);
			} else {
				kvStore.putString(name, obj.toString());
			}
		} catch (Exception e) {
			Log.e("AppDataStore", "Failed to write \"" + name + "\" to store \"" + store + "\"", e);
		}
	}
}
