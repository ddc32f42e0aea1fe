/*
 * Derives a Google Ads attribution bean from the launching activity's intent URI and reports it
 * once through the callback passed to init. init stores the callback and loads any cached bean
 * from default storage. It only reports when Google is disabled, so the report otherwise comes
 * from onActivityCreated. The reported flag keeps notifyResult to a single callback call.
 */
package app.source

import android.app.Activity
import android.app.Application
import app.log.LogSwitch
import app.log.Loggers
import com.google.gson.Gson
import com.lanrovo.trafficsource.ChannelAttributionBean
import com.lanrovo.trafficsource.TrafficSource
import com.cydelor.storagesdk.StorageSdk

internal class GoogleAdsSource : TrafficSourceBase() {

    lateinit var block: (bean: ChannelAttributionBean?) -> Unit
    var bean: ChannelAttributionBean? = null
    var reported = false

    internal fun init(context: Application, block: (bean: ChannelAttributionBean?) -> Unit) {
        val debugLogger = if (LogSwitch.isEnabled(TrafficSource)) {
            Loggers.debugLogger
        } else {
            Loggers.noOpLogger
        }
        debugLogger.debug("GoogleAdsSource", "init")
        this.block = block
        // When Google is disabled, the callback receives null immediately and the cache is not
        // read.
        if (!TrafficSource.instance.setting.enableGoogle) {
            notifyResult()
            return
        }
        val channelString = context?.let {
            StorageSdk.getDefaultStorage().getString("GoogleAdsSource", "")
        }
        val debugLoggerThen = if (LogSwitch.isEnabled(TrafficSource)) {
            Loggers.debugLogger
        } else {
            Loggers.noOpLogger
        }
        debugLoggerThen.debug("GoogleAdsSource", "cache channelString :$channelString")
        // The cached bean is loaded without being reported. Parse failures are logged and leave
        // bean null.
        if (!channelString.isNullOrEmpty()) {
            try {
                bean = Gson().fromJson(channelString, ChannelAttributionBean::class.java)
            } catch (e: Exception) {
                val debugLoggerElse = if (LogSwitch.isEnabled(TrafficSource)) {
                    Loggers.debugLogger
                } else {
                    Loggers.noOpLogger
                }
                debugLoggerElse.error("GoogleAdsSource", "fromJson :$e")
            }
        }
    }

    fun isBeanEmpty(): Boolean = bean == null

    /**
     * reported is set before block runs, so later calls from onActivityCreated are ignored. init
     * must come first because block is lateinit.
     */
    fun notifyResult() {
        if (reported) return
        val debugLogger = if (LogSwitch.isEnabled(TrafficSource)) {
            Loggers.debugLogger
        } else {
            Loggers.noOpLogger
        }
        debugLogger.debug("GoogleAdsSource", "response googleBean = $bean")
        reported = true
        block.invoke(bean)
    }

    fun onActivityCreated(activity: Activity) {
        val targetUri = activity.intent.data
        val debugLogger = if (LogSwitch.isEnabled(TrafficSource)) {
            Loggers.debugLogger
        } else {
            Loggers.noOpLogger
        }
        debugLogger.debug(
            "GoogleAdsSource",
            "onCreate targetUri = $targetUri activity = ${activity.componentName}"
        )
        // A launch without intent data reports the cached bean as it stands.
        if (targetUri == null) {
            notifyResult()
            return
        }

        // For example, a URI with channel_id=google and campaign_id=c1 yields channel "google" and
        // campaign "c1". Any other channel_id, or none, clears bean and reports null.
        val newBean = parseUri(targetUri)
        if (newBean.channel != "google") {
            bean = null
            notifyResult()
            return
        }

        bean = newBean
        val data: String = Gson().toJson(bean)
        // Storage failures are ignored so that the report still happens.
        if (data != null) {
            try {
                StorageSdk.getDefaultStorage().putString("GoogleAdsSource", data)

            } catch (e: Exception) {

            }
        }
        notifyResult()
    }

    override val sourceName: String
        get() = "GoogleAdsSource"
}
