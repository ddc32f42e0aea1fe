/*
 * Checks the key-value store from StorageSdk. After init with the application context, getStorage
 * and getStore with one id reach the same stored values, and getInstance does not see them.
 * migrateAndClear copies a SharedPreferences file into the store and empties that file, but only
 * on its first call for that file.
 */
package com.cydelor.storagesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorageSdkTest {

    @Test
    public void storesValuesAfterInit() {
        Context app = RuntimeEnvironment.getApplication();
        // init comes before any getStorage call, and each test repeats it because Robolectric
        // gives every test a fresh application.
        StorageSdk.Companion.init(app);
        KeyValueStore store = StorageSdk.Companion.getStorage("app_data");
        store.putString("name", "selfie");
        store.putInt("count", 3);
        // Reading through getStore with the same id returns what was written through getStorage,
        // so both calls lead to the same data.
        assertEquals("selfie", StorageSdk.Companion.getStore("app_data").getString("name", null));
        assertEquals(3, store.getInt("count", 0));
        store.remove("count");
        // After remove the key is absent, so the caller's default of -1 comes back instead of 0 or
        // the old 3.
        assertEquals(-1, store.getInt("count", -1));
        // another id is another table
        assertEquals("none", StorageSdk.Companion.getInstance().getString("name", "none"));
    }

    @Test
    public void migratesSharedPreferencesOnce() {
        Context app = RuntimeEnvironment.getApplication();
        StorageSdk.Companion.init(app);
        SharedPreferences sp = app.getSharedPreferences("old", Context.MODE_PRIVATE);
        sp.edit().putBoolean("shown", true).putLong("time", 42L).commit();
        KeyValueStore store = StorageSdk.Companion.getStorage("migrated");
        // On the first call the two entries in "old" are copied with their types kept, and the
        // preference file is left empty.
        store.migrateAndClear("old");
        assertTrue(store.getBoolean("shown", false));
        assertEquals(42L, store.getLong("time", 0L));
        assertTrue(sp.getAll().isEmpty());
        // the marker stops a second import
        sp.edit().putBoolean("shown", false).commit();
        // The file now holds shown=false again, yet the store still reads true and the file is not
        // cleared: the second call imported nothing.
        store.migrateAndClear("old");
        assertTrue(store.getBoolean("shown", false));
        assertFalse(sp.getAll().isEmpty());
    }
}
