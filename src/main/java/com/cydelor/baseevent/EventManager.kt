package com.cydelor.baseevent

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the event layer's services for the process: the attribution service, which EventService
 * forwards to as the event SDK, and the event config, which reports through EventSender.
 */
class EventManager private constructor() {
    var attributionEvents: AttributionEvents? = null
    private val eventConfig = EventTracker()

    fun getEventSdk(): AttributionEvents? = attributionEvents

    fun getEventConfig(): EventTracker? = eventConfig

    companion object {
        val instance: EventManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { EventManager() }
    }
}

/**
 * One event destination with its own settings. Without consent, or for a filtered event name,
 * nothing is reported; user properties go along with every event's parameters.
 */
class EventTracker {
    @Volatile var consent = true
        private set
    @Volatile var debugMode = false
        private set
    @Volatile var testMode = false
        private set
    private val filterKeys = ConcurrentHashMap.newKeySet<String>()
    private val userProperties = ConcurrentHashMap<String, String>()

    fun setConsent(enabled: Boolean) {
        consent = enabled
    }

    fun setDebugMode(enabled: Boolean) {
        debugMode = enabled
    }

    fun setTestMode(enabled: Boolean) {
        testMode = enabled
    }

    fun setFilterKeys(keys: List<String>?) {
        filterKeys.clear()
        keys?.let { filterKeys.addAll(it) }
    }

    fun setUserProperty(name: String?, value: String?) {
        if (name == null) return
        if (value == null) userProperties.remove(name) else userProperties[name] = value
    }

    fun logEvent(context: Context, eventName: String?) {
        logEventWithParams(context, eventName, emptyMap())
    }

    fun logEventWithParams(context: Context, eventName: String?, params: Map<String, String>) {
        if (!consent || eventName == null || filterKeys.contains(eventName)) return
        EventSender.onEvent(context, eventName, userProperties + params)
    }
}
