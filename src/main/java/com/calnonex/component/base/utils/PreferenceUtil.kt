/*
 * putString saves with apply, which writes in the background, and a null context skips the write.
 */
package com.calnonex.component.base.utils

import android.content.Context

/** String settings of the component modules, kept in one SharedPreferences file. */
object PreferenceUtil {
    private const val NAME = "component_prefs"

    @JvmStatic
    fun putString(context: Context?, key: String?, value: String?) {
        context?.getSharedPreferences(NAME, Context.MODE_PRIVATE)?.edit()?.putString(key, value)?.apply()
    }

    /**
     * A null context or a missing key gives back default.
     */
    @JvmStatic
    fun getString(context: Context?, key: String?, default: String?): String? =
        context?.getSharedPreferences(NAME, Context.MODE_PRIVATE)?.getString(key, default) ?: default
}
