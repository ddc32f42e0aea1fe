/*
 * Logs a throwable's message at error level, with its stack trace.
 */
package com.calnonex.component.base.utils

import android.util.Log

object LogUtils {
    @JvmStatic
    fun logException(tag: String, e: Throwable) {
        Log.e(tag, e.message, e)
    }
}
