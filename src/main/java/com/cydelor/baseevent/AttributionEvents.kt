package com.cydelor.baseevent

import android.app.Application
import android.content.Context
import com.cydelor.baseevent.bean.AdjustAttributionBean
import com.cydelor.baseevent.bean.BillingBean

/**
 * An attribution service (Adjust) as the event layer drives it: started once with its app token
 * and attribution listener, then given events, consent, user properties and billing.
 */
interface AttributionEvents {
    fun initialize(context: Application): Boolean
    fun setConsent(consent: Boolean?)
    fun logEvent(context: Context?, eventName: String?)
    fun logEventWithParams(context: Context?, eventName: String?, params: Map<String, String>?)
    fun setEventToken(eventToken: String)
    fun setUserProperty(key: String?, value: String?)
    fun setFilterKeys(filterKeyList: List<String>)
    fun setAppToken(apptoken: String)
    fun setAttributionListener(attributionCallback: (AdjustAttributionBean) -> Unit)
    fun setDebugMode(enabled: Boolean)
    fun logBilling(billingBean: BillingBean)
}
