/*
 * Defines a string key-value contract whose writes and removals report success as booleans.
 */
package com.cydelor.common.storage.prefs;

/**
 * key-value store
 */
@Deprecated
public interface KeyValueStore {
    public boolean putString(String key, String value);


    public String getString(String key, String defValue);

    public boolean contains(String key);

    public boolean remove(String key);
}
