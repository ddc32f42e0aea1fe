package com.rendalia.selfie.statictemplate.utils

import com.melnetor.util.GlobalPrefs

/** The templates' cached lists and their load times, kept in the app-wide GlobalPrefs. */
object ConfigPrefs {
    fun getLong(key: String, defValue: Long): Long = GlobalPrefs.get(key, defValue) as Long

    fun putLong(key: String, value: Long) = GlobalPrefs.put(key, value)

    fun putString(key: String, value: String) = GlobalPrefs.put(key, value)
}
