package com.cydelor.baseevent

import android.app.Activity
import android.content.Context
import com.cydelor.baseevent.bean.BillingBean
import com.cydelor.baseevent.service.ServiceFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's statistics calls on the event layer: events go to EventManager's event tracker (through
 * EventService once it is bound); the debug flag, Adjust event tokens and billing also go to the
 * attribution service when one is set. A begin/end pair is logged at its end, with the filter and the time between them.
 */
class StatOnEvent {
    companion object {
        private val beginTimes = ConcurrentHashMap<String, Long>()

        fun onEvent(context: Context?, eventName: String?) = logEvent(context, eventName)

        fun onEvent(context: Context?, eventName: String?, params: Map<String, String>?) =
            logEventWithParams(context, eventName, params)

        fun onEventWithParams(context: Context?, eventName: String?, params: Map<String, String>?) =
            logEventWithParams(context, eventName, params)

        fun sendEvent(context: Context?, eventName: String?) = logEvent(context, eventName)

        fun sendEvent(context: Context?, eventName: String?, params: Map<String, String>?) =
            logEventWithParams(context, eventName, params)

        fun logEvent(context: Context?, eventName: String?) {
            if (context == null) return
            // once KeepLiveService has bound EventService, events go through it to the config and the app's listeners
            val service = ServiceFactory.getInstance().binder
            if (service != null) service.logEventWithFlags(eventName, false, false, true, false, false)
            else EventManager.instance.getEventConfig()?.logEvent(context, eventName)
        }

        fun logEventWithParams(context: Context?, eventName: String?, params: Map<String, String>?) {
            if (context == null) return
            val service = ServiceFactory.getInstance().binder
            if (service != null) service.logEventWithParams(eventName, HashMap<Any?, Any?>(params ?: emptyMap()), false, false, true, false, false)
            else EventManager.instance.getEventConfig()?.logEventWithParams(context, eventName, params ?: emptyMap())
        }

        fun logEventBegin(context: Context?, eventName: String?, filter: String?) {
            beginTimes["$eventName/$filter"] = System.currentTimeMillis()
        }

        fun logEventEnd(context: Context?, eventName: String?, filter: String?) {
            val start = beginTimes.remove("$eventName/$filter") ?: return
            logEventWithParams(context, eventName,
                mapOf("filter" to (filter ?: ""), "duration" to (System.currentTimeMillis() - start).toString()))
        }

        /** The event layer keeps no sessions: the activity lifecycle calls have nothing to record. */
        fun onCreate(activity: Activity?) {}

        fun onResume(activity: Activity?) {}

        fun onPause(activity: Activity?) {}

        fun setDebugMode(debug: Boolean?) {
            EventManager.instance.getEventConfig()?.setDebugMode(debug == true)
            EventManager.instance.getEventSdk()?.setDebugMode(debug == true)
        }

        fun trackAdjustEvent(eventToken: String?) {
            if (eventToken != null) EventManager.instance.getEventSdk()?.setEventToken(eventToken)
        }

        fun logBilling(billingBean: BillingBean) {
            EventManager.instance.getEventSdk()?.logBilling(billingBean)
        }
    }
}
