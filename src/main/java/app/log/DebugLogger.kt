/*
 * Writes debug and error messages to the Android log under one fixed tag, prefixing the caller's
 * tag.
 */
package app.log

import android.util.Log

internal class DebugLogger : Logger {
    override fun debug(tag: String, message: String) {
        Log.d("ChannelLogger", "$tag $message")
    }

    override fun error(tag: String, message: String) {
        Log.e("ChannelLogger", "$tag $message")
    }
}
