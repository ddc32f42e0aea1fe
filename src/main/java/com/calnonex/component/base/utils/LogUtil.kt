/*
 * Sends each message to android.util.Log at info, debug, warning or error level, writing an empty
 * string when the message is null.
 */
package com.calnonex.component.base.utils

import android.util.Log

/** The components' log lines, by level. */
object LogUtil {
    @JvmStatic
    fun log(tag: String, msg: String?) {
        Log.i(tag, msg ?: "")
    }

    @JvmStatic
    fun d(tag: String, msg: String?) {
        Log.d(tag, msg ?: "")
    }

    @JvmStatic
    fun w(tag: String, msg: String?) {
        Log.w(tag, msg ?: "")
    }

    @JvmStatic
    fun e(tag: String, msg: String?) {
        Log.e(tag, msg ?: "")
    }
}
