/*
 * Deprecated key-value facade that stores lists as JSON strings in a KeyValueStore chosen at
 * construction, either a file or shared preferences. Every factory call builds a new instance over
 * the named store, and open uses the shared preferences type. put writes or removes a key, and get
 * parses the stored value back into a list.
 */
package com.cydelor.common.storage;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.common.storage.prefs.FileStorage;
import com.cydelor.common.storage.prefs.KeyValueStore;
import com.cydelor.common.storage.prefs.SharedPrefStore;
import com.cydelor.common.utils.CollectionUtil;
import com.cydelor.common.utils.JsonUtil;
import com.cydelor.common.utils.Logger;

import java.io.File;
import java.util.List;

@Deprecated
public class SharedStorage {

    /**
     * When no default name is set, the name "share_preference_lanrovo" is used.
     */
    public static SharedStorage getDefault(Context context) {
        if (TextUtils.isEmpty(defaultName)) {
            return open(context, "share_preference_lanrovo");
        }
        return open(context, defaultName);
    }

    public static SharedStorage open(Context context, String fileName) {
        return openWithType(context, fileName, 0);
    }

    public static SharedStorage openWithType(Context context, String fileName, int type) {
        return new SharedStorage(context, fileName, type);
    }

    private KeyValueStore engine;

    // type 1 stores in a file under the app's files directory, anything else uses shared preferences
    private SharedStorage(Context context, String fileName, int type) {
        if (type == 1) {
            engine = FileStorage.create(getStorageFile(context, fileName));
        } else {
            engine = new SharedPrefStore(context, fileName);
        }
    }

    /**
     * The path is resolved from the app's files directory for the current user.
     */
    private File getStorageFile(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName);
    }

    public boolean contains(String key) {
        return engine.contains(key);
    }


    /**
     * An empty key is rejected with false, and a null or empty list deletes the key and returns
     * the store's removal result. Otherwise the list is serialized to JSON, and true is returned
     * whatever putString reports, since that result is only logged.
     */
    public boolean put(String key, List<? extends Object> list) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (CollectionUtil.isEmpty(list)) {
            return engine.remove(key);
        }
        String json = JsonUtil.toJson(list);
        Logger.log("Storage", "put-->" + engine.putString(key, json));
        return true;
    }

    /**
     * Returns null for an empty or missing key; otherwise it reads the stored JSON, with an empty
     * string as the default, and converts it into a raw list of clazz elements.
     */
    public List get(String key, Class clazz) {
        if (TextUtils.isEmpty(key) || !contains(key)) {
            Logger.log("Storage", "storage not contains : " + key);
            return null;
        }
        String json = engine.getString(key, "");
        return JsonUtil.fromJsonList(json, clazz);
    }

    private static String defaultName = "";

}
