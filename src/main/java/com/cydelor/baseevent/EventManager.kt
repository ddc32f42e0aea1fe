package com.cydelor.baseevent

/**
 * Holds the event layer's attribution service for the process.
 */
class EventManager private constructor() {
    var attributionEvents: AttributionEvents? = null

    companion object {
        val instance: EventManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { EventManager() }
    }
}
