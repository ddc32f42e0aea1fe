/*
 * Implements KeyValueStore on one MMKV instance, either the default one or one opened by ID,
 * obtained at construction. If the storage layer is not ready, the constructor asks StorageManager
 * to retry init at once, and if that fails mmkv stays null for good. With mmkv null every put is
 * ignored and every get returns its default, except getString, which returns null. The migration
 * methods copy a SharedPreferences file into MMKV and record a hasMigrate_ marker in this same
 * store, so each file is migrated once.
 */
package com.cydelor.storagesdk

import android.content.Context
import com.tencent.mmkv.MMKV

class MmkvStorage : KeyValueStore {

    private var mmkv: MMKV? = null

    private val keyPrefix = "hasMigrate_"

    constructor() {
        if (StorageManager.instance.isInitialized) {
            mmkv = MMKV.defaultMMKV()
        } else {
            // whenInitialized runs its callback synchronously; it retries init only if
            // StorageManager already holds a context from an earlier init call, and otherwise
            // passes false.
            StorageManager.instance.whenInitialized {
                if (it) {
                    mmkv = MMKV.defaultMMKV()
                }
            }
        }
    }

    constructor(name: String) {
        if (StorageManager.instance.isInitialized) {
            mmkv = MMKV.mmkvWithID(name)
        } else {
            StorageManager.instance.whenInitialized {
                if (it) {
                    mmkv = MMKV.mmkvWithID(name)
                }
            }
        }
    }

    /**
     * Copies every entry from the named SharedPreferences, clears that file, then sets the marker.
     * If mmkv is null nothing is imported or cleared.
     */
    override fun migrateAndClear(name: String) {
        val hasMigrateKey = keyPrefix + name
        if(getBoolean(hasMigrateKey, false)) return
        // This is checked before the preferences are read, so with no MMKV the SharedPreferences
        // file is left intact rather than cleared without an import.
        if (mmkv == null) return
        StorageManager.instance.context?.getSharedPreferences(name, Context.MODE_PRIVATE)?.let {
            mmkv?.importFromSharedPreferences(it)
            it.edit().clear().apply()
            putBoolean(hasMigrateKey, true)
        }
    }

    override fun migrate(name: String) {
        val hasMigrateKey = keyPrefix + name
        // There is no mmkv null check here: with mmkv null the import and the marker write are
        // skipped silently, so the migration runs again on a later call.
        if(getBoolean(hasMigrateKey, false)) return
        StorageManager.instance.context?.getSharedPreferences(name, Context.MODE_PRIVATE)?.let {
            mmkv?.importFromSharedPreferences(it)
            putBoolean(hasMigrateKey, true)
        }
    }

    override fun migrateValues(name: String, keyValues: Map<String, Any>) {
        val hasMigrateKey = keyPrefix + name
        if(getBoolean(hasMigrateKey, false)) return
        if (mmkv == null) return
        StorageManager.instance.context?.getSharedPreferences(name, Context.MODE_PRIVATE)?.let { sp ->
            val editor = sp.edit()
            // A key is copied only when its stored value differs from the default given in
            // keyValues, and strings are copied when non-null and non-empty. For example, if
            // keyValues maps "count" to 0 and the file holds count=5, then 5 is written to MMKV
            // and count is queued for removal; if the file holds 0 or lacks the key, nothing is
            // copied. Values of other types are ignored.
            keyValues.forEach { (key, value) ->
                when(value){
                    is String -> {
                        val stringValue = sp.getString(key, value)
                        if(!stringValue.isNullOrEmpty()){
                            putString(key, stringValue)
                            editor.remove(key)
                        }
                    }
                    is Int -> {
                        val intValue = sp.getInt(key, value)
                        if(intValue != value){
                            putInt(key, intValue)
                            editor.remove(key)
                        }
                    }
                    is Float -> {
                        val floatValue = sp.getFloat(key, value)
                        if(floatValue != value){
                            putFloat(key, floatValue)
                            editor.remove(key)
                        }
                    }
                    is Boolean -> {
                        val booleanValue = sp.getBoolean(key, value)
                        if(booleanValue != value){
                            putBoolean(key, booleanValue)
                            editor.remove(key)
                        }
                    }
                    is Long -> {
                        val longValue = sp.getLong(key, value)
                        if(longValue != value){
                            putLong(key, longValue)
                            editor.remove(key)
                        }
                    }
                }

            }
            // The editor is applied only after this import, so the import still sees the entries
            // queued for removal above, and the removals reach the file afterwards.
            mmkv?.importFromSharedPreferences(sp)
            editor.apply()
            putBoolean(hasMigrateKey, true)
        }
    }

    override fun getString(key: String?, defaultValue: String?): String? {
        return mmkv?.getString(key, defaultValue)
    }

    override fun putString(key: String?, value: String?) {
        mmkv?.putString(key, value)
    }

    override fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
        return mmkv?.getBoolean(key, defaultValue) ?: defaultValue
    }

    override fun putBoolean(key: String?, value: Boolean) {
        mmkv?.putBoolean(key, value)
    }

    override fun getInt(key: String?, defaultValue: Int): Int {
        return mmkv?.getInt(key, defaultValue) ?: defaultValue
    }

    override fun putInt(key: String?, value: Int) {
        mmkv?.putInt(key, value)
    }

    override fun getFloat(key: String?, defaultValue: Float): Float {
        return mmkv?.getFloat(key, defaultValue) ?: defaultValue
    }

    override fun putFloat(key: String?, value: Float) {
        mmkv?.putFloat(key, value)
    }

    override fun getLong(key: String?, defaultValue: Long): Long {
        return mmkv?.getLong(key, defaultValue) ?: defaultValue
    }

    override fun putLong(key: String?, value: Long) {
        mmkv?.putLong(key, value)
    }

    override fun remove(key: String?) {
        mmkv?.remove(key)
    }

}
