package com.cydelor.baseevent

import android.content.Context
import android.util.Log

/**
 * Reports an analytics event with its parameters. The app has no analytics service here, so each
 * event is written to the log under the tag "EventSender".
 */
object EventSender {
    fun onEvent(context: Context, eventName: String, params: Map<String, String>) {
        Log.i("EventSender", "$eventName $params")
    }
}
