package com.cydelor.baseevent.service

import android.content.Context
import android.os.IBinder
import com.melnetor.analytics.Analytics
import com.melnetor.analytics.PendingEvents

/**
 * The app's side of EventService: the events it reports go to the app's analytics; flush, once
 * the service is bound, sends the events held until then.
 */
class AppEventListener(private val context: Context) : IEventListener.Stub() {
  override fun onEvent(eventName: String?) = Analytics.logEvent(context, eventName)

  override fun flush() = PendingEvents.flush(context)

  override fun asBinder(): IBinder = this
}

class AppEventMapListener(private val context: Context) : IEventMapListener.Stub() {
  @Suppress("UNCHECKED_CAST")
  override fun onEventMap(eventName: String?, maps: Map<*, *>?) =
    Analytics.logEventWithParams(context, eventName, maps as Map<String, String>?)

  override fun asBinder(): IBinder = this
}
