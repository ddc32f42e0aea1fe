/*
 * Checks the active network's connection state; a null context, a missing service or no active
 * network all give false.
 */
package com.calnonex.component.base.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
    /** Whether the device has a connected network. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }
}
