/*
 * Wraps the shared StorageSdk instance with a read of the "hasFetch" flag and a typed write whose
 * put method is chosen from the value's runtime type. The context is only checked for null and is
 * not passed to the store.
 */
package app.storage

import android.content.Context
import com.cydelor.storagesdk.StorageSdk

object SettingsStore {
    fun getValue(context: Context?): Any? {
        if (context == null) return null
        val store = StorageSdk.getInstance()
        // Because the default is the Boolean false, the when below always takes the getBoolean
        // branch, so the result is the stored Boolean or false.
        val defaultValue: Any = false

        return when (defaultValue) {
            is String -> store.getString("hasFetch", defaultValue)
            is Int -> store.getInt("hasFetch", defaultValue)
            is Boolean -> store.getBoolean("hasFetch", defaultValue)
            is Float -> store.getFloat("hasFetch", defaultValue)
            is Long -> store.getLong("hasFetch", defaultValue)
            else -> null
        }
    }

    fun putValue(context: Context?, key: String?, value: Any?) {
        // A null value or null context writes nothing, and any exception thrown by the store is
        // swallowed, so callers never see a failed write.
        if (value == null || context == null) return

        try {
            val store = StorageSdk.getInstance()
            when (value) {
                is String -> store.putString(key, value)
                is Int -> store.putInt(key, value)
                is Boolean -> store.putBoolean(key, value)
                is Float -> store.putFloat(key, value)
                is Long -> store.putLong(key, value)
                else -> store.putString(key, value.toString())
            }
        } catch (ignored: Exception) {
        }
    }
}
