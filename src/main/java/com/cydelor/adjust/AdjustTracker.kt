/*
 * Sends app analytics to the Adjust SDK as the AttributionEvents implementation held by
 * EventManager. The companion init creates the tracker, stores the app token and attribution
 * callback, then calls initialize. initialize builds a production AdjustConfig with SDK logging
 * suppressed, wires Adjust's event, session and attribution listeners, starts Adjust and registers
 * activity callbacks that forward resume and pause. Attribution changes are copied into an
 * AdjustAttributionBean, reported, and passed to the callback. Billing records become revenue
 * events with amounts floored to three decimals, and setConsent and logBilling need initialize to
 * have run first.
 */
package com.cydelor.adjust

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustEventFailure
import com.adjust.sdk.AdjustEventSuccess
import com.adjust.sdk.AdjustSessionFailure
import com.adjust.sdk.AdjustSessionSuccess
import com.adjust.sdk.LogLevel
import com.cydelor.baseevent.AttributionEvents
import com.cydelor.baseevent.EventManager
import com.cydelor.baseevent.bean.AdjustAttributionBean
import com.cydelor.baseevent.bean.BillingBean
import com.cydelor.baseevent.util.AttributionReporter
import com.cydelor.common.utils.Logger
import com.cydelor.storagesdk.StorageSdk
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.HashMap
import java.util.Locale

/**
 * adjust event collect.
 *
 */
class AdjustTracker private constructor() : AttributionEvents {

    private val tag = "AdjustStat"

    companion object {
        fun init(
            application: Application,
            appToken: String,
            attributionCallback: (AdjustAttributionBean) -> Unit
        ) {
            // This replaces any tracker EventManager already held, and the !! calls below read it
            // back through that shared field.
            EventManager.instance.attributionEvents = AdjustTracker()
            // Order matters: the token must be set before initialize, because initialize reads
            // appToken when it constructs the AdjustConfig.
            EventManager.instance.attributionEvents!!.setAppToken(appToken)
            EventManager.instance.attributionEvents!!.setAttributionListener(attributionCallback)
            EventManager.instance.attributionEvents!!.initialize(application)
        }
    }

    /**
     * Stays null until initialize runs, and setConsent dereferences it with !!, so calling
     * setConsent earlier throws.
     */
    private var adjustConfig: AdjustConfig? = null
    private var context: Context? = null
    /**
     * Passed to the AdjustConfig constructor in initialize and set by setAppToken from the
     * companion init.
     */
    private var appToken: String? = null
    private var attributionCallback: ((AdjustAttributionBean) -> Unit)? = null

    override fun initialize(context: Application): Boolean {
        // Storage is initialized before getStore so that the app_data store can be fetched.
        StorageSdk.init(context)

        val store = StorageSdk.getStore("app_data")
        val values = HashMap<String, String>()
        // Only the adjust_attribution key is passed to migrateValues for the app_data store.
        values["adjust_attribution"] = ""
        store.migrateValues("app_data", values)
        this.context = context.applicationContext
        val environment = AdjustConfig.ENVIRONMENT_PRODUCTION

        this.adjustConfig = AdjustConfig(context.applicationContext, appToken, environment)

        // Starts with SDK logging suppressed, and setConsent can later switch it to verbose.
        adjustConfig!!.setLogLevel(LogLevel.SUPRESS)
        adjustConfig!!.setOnEventTrackingSucceededListener { success ->
            onEventTrackingSucceeded(
                success
            )
        }
        adjustConfig!!.setOnEventTrackingFailedListener { failure ->
            onEventTrackingFailed(
                failure
            )
        }
        adjustConfig!!.setOnSessionTrackingSucceededListener { success ->
            onSessionTrackingSucceeded(
                success
            )
        }
        adjustConfig!!.setOnSessionTrackingFailedListener { failure ->
            onSessionTrackingFailed(
                failure
            )
        }
        adjustConfig!!.setOnAttributionChangedListener { attribution ->
            onAttributionChanged(
                context,
                attribution
            )
        }
        // Hands the fully configured AdjustConfig to Adjust, so the listeners and log level are
        // attached before this call.
        Adjust.onCreate(adjustConfig)
        // Activity resume and pause reach Adjust through these callbacks.
        registerLifecycleCallbacks(context)
        return true
    }

    private fun onEventTrackingSucceeded(success: AdjustEventSuccess) {
        Logger.d(tag, "Adjust: TrackingSucceeded: ")
    }

    private fun onEventTrackingFailed(failure: AdjustEventFailure) {
        Logger.d(tag, "Adjust: TrackingFailed: ")
    }

    private fun onSessionTrackingSucceeded(success: AdjustSessionSuccess) {
        Logger.d(tag, "Adjust: SessionTrackingSucceeded: ")
    }

    private fun onSessionTrackingFailed(failure: AdjustSessionFailure) {
        Logger.d(tag, "Adjust: SessionTrackingFailed: ")
    }

    /**
     * A null attribution still invokes the callback, with an empty AdjustAttributionBean.
     * logAttribution and the detailed log are skipped in that case.
     */
    private fun onAttributionChanged(context: Application, attribution: AdjustAttribution?) {
        Logger.d(tag, "Adjust: OnAttributionChanged0")
        val adjustAttribution2 = AdjustAttributionBean()
        attribution?.let { it ->
            adjustAttribution2.adgroup = it.adgroup
            adjustAttribution2.adid = it.adid
            adjustAttribution2.campaign = it.campaign
            adjustAttribution2.clickLabel = it.clickLabel
            adjustAttribution2.creative = it.creative
            adjustAttribution2.network = it.network
            adjustAttribution2.trackerName = it.trackerName
            adjustAttribution2.trackerToken = it.trackerToken

            // Runs before attributionCallback, so the report is issued before the listener is
            // told.
            AttributionReporter.getInstance().reportAttribution(context, adjustAttribution2)

            Logger.d(tag, "Adjust: OnAttributionChanged: $adjustAttribution2")
        }
        attributionCallback?.invoke(adjustAttribution2)
    }

    private fun registerLifecycleCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    }

    override fun setConsent(consent: Boolean?) {
        // consent!! throws on null; true gives verbose SDK logging and false gives suppressed
        // logging, and the updated config is then handed to Adjust.onCreate again.
        this.adjustConfig!!.setLogLevel(if (consent!!) LogLevel.VERBOSE else LogLevel.SUPRESS)
        Adjust.onCreate(this.adjustConfig)
    }

    override fun logEvent(context: Context?, eventName: String?) {
    }

    override fun logEventWithParams(context: Context?, eventName: String?, params: Map<String, String>?) {
    }

    override fun setEventToken(eventToken: String) {
        // The token is not stored: each call builds a fresh AdjustEvent and tracks it at once.
        val adjustEvent = AdjustEvent(eventToken)
        Adjust.trackEvent(adjustEvent)
        Logger.i(tag, "trackEvent: $eventToken")
    }

    override fun setUserProperty(key: String?, value: String?) {
    }

    override fun setFilterKeys(filterKeyList: List<String>) {
    }

    override fun setAppToken(apptoken: String) {
        this.appToken = apptoken
    }

    override fun setAttributionListener(attributionCallback: (AdjustAttributionBean) -> Unit) {
        this.attributionCallback = attributionCallback
    }

    override fun setDebugMode(enabled: Boolean) {
    }

    override fun logBilling(billingBean: BillingBean) {
        // with makes the new AdjustEvent the receiver, so setRevenue, setOrderId,
        // addPartnerParameter and trackEvent(this) all apply to that one event.
        with(AdjustEvent(billingBean.adjustEventToken)) {
            val revenue = billingBean.afRevenue
            // afRevenue!! throws if the bean has no revenue, and the amount is floored to three
            // decimals before it is set in eventCurrency, so 4.9999 becomes 4.999.
            setRevenue(formatPrice(revenue!!.toDouble()), billingBean.eventCurrency)
            setOrderId(billingBean.orderId)
            addPartnerParameter("af_content_type", billingBean.afContentType)

            Adjust.trackEvent(this)
            Logger.i(
                tag,
                "sendSubscribeInfo, EventToken：${billingBean.adjustEventToken.toString()},revenue:${revenue.toDouble()},currency：${billingBean.eventCurrency},orderId:${billingBean.orderId},af_content_type：${billingBean.afContentType}"
            )
        }
    }

    private fun formatPrice(d: Double): Double {
        val symbols = DecimalFormatSymbols(Locale.US)
        symbols.decimalSeparator = '.'
        val decimalFormat =
            DecimalFormat("#0.###", symbols)
        decimalFormat.applyPattern("0.000")
        decimalFormat.roundingMode = RoundingMode.FLOOR
        val format = decimalFormat.format(d)
        Logger.i("formatPrice", format)
        return format.toDouble()
    }

    /**
     * Forwards each activity resume to Adjust.onResume and each pause to Adjust.onPause, while the
     * other lifecycle events keep the adapter's empty bodies.
     */
    private class AdjustLifecycleCallbacks : ActivityLifecycleAdapter() {
        override fun onActivityResumed(activity: Activity) {
            super.onActivityResumed(activity)
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            super.onActivityPaused(activity)
            Adjust.onPause()
        }
    }

    // empty Activity's lifecycle callback.
    open class ActivityLifecycleAdapter : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
