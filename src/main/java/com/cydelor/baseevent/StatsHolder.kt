package com.cydelor.baseevent

import android.content.Context

/** The statistics holder of the edit modules: forwards their events to StatOnEvent. */
object StatsHolder {
    @JvmField
    val instance: StatsHolder = this

    fun onEvent(context: Context?, eventName: String?) = StatOnEvent.onEvent(context, eventName)

    fun onEvent(context: Context?, eventName: String?, params: Map<String, String>?) =
        StatOnEvent.onEvent(context, eventName, params)
}
