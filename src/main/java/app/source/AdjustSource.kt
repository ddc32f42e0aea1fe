/*
 * Resolves the Adjust attribution into a ChannelAttributionBean, hands it to a callback and keeps
 * the latest result in adjustBean. init first reports any bean cached in default storage under the
 * key "AdjustSource". It then starts the Adjust tracker, whose attribution callback rebuilds the
 * bean, caches it as JSON and reports again, so the callback can fire more than once. isOrganic
 * and hasBean let a caller judge the current result.
 */
package app.source

import android.app.Application
import app.log.LogSwitch
import app.log.Loggers
import com.google.gson.Gson
import com.lanrovo.trafficsource.ChannelAttributionBean
import com.lanrovo.trafficsource.TrafficSource
import com.cydelor.adjust.AdjustTracker
import com.cydelor.storagesdk.StorageSdk

internal class AdjustSource {

    var adjustBean: ChannelAttributionBean? = null

    fun init(context: Application, block: (bean: ChannelAttributionBean?) -> Unit) {
        val debugLogger = if (LogSwitch.isEnabled(TrafficSource)) {
            Loggers.debugLogger
        } else {
            Loggers.noOpLogger
        }
        debugLogger.debug("AdjustSource", "init")
        // When Adjust is disabled, the callback fires once with an Organic bean and the tracker is
        // never started.
        if (!TrafficSource.instance.setting.enableAdjust) {
            adjustBean = ChannelAttributionBean("Organic", null, null, null, "AdjustSource")
            block(adjustBean)
            return
        }
        val channelString = context?.let {
            StorageSdk.getDefaultStorage().getString("AdjustSource", "")
        }
        val debugLoggerThen = if (LogSwitch.isEnabled(TrafficSource)) {
            Loggers.debugLogger
        } else {
            Loggers.noOpLogger
        }
        debugLoggerThen.debug("AdjustSource", "cache channelString :$channelString")
        // A cached bean is reported before the tracker answers. Unparseable JSON is only logged
        // and leaves adjustBean unchanged.
        if (!channelString.isNullOrEmpty()) {
            try {
                adjustBean = Gson().fromJson(channelString, ChannelAttributionBean::class.java)
                adjustBean?.let {
                    block(it)
                }
            } catch (e: Exception) {
                val debugLoggerElse = if (LogSwitch.isEnabled(TrafficSource)) {
                    Loggers.debugLogger
                } else {
                    Loggers.noOpLogger
                }
                debugLoggerElse.error("AdjustSource", "fromJson :$e")
            }
        }
        AdjustTracker.init(context, TrafficSource.instance.setting.adjustToken) {
            val debugLoggerPost = if (LogSwitch.isEnabled(TrafficSource)) {
                Loggers.debugLogger
            } else {
                Loggers.noOpLogger
            }
            debugLoggerPost.debug("AdjustSource", "onGetAdjustAttribution:$it")
            adjustBean = ChannelAttributionBean(
                it.network,
                it.campaign,
                it.adgroup,
                it.adid,
                "AdjustSource"
            )
            val data: String = Gson().toJson(adjustBean)
            // Storage errors are swallowed so that block is still called with the fresh bean.
            if (data != null && context != null) {
                try {
                    StorageSdk.getDefaultStorage().putString("AdjustSource", data)

                } catch (e: Exception) {

                }
            }
            block(adjustBean)
        }
    }

    /**
     * True while no result exists yet or while the channel is exactly "Organic". For example, the
     * bean set when Adjust is disabled counts as organic.
     */
    fun isOrganic(): Boolean {
        return adjustBean == null || adjustBean?.channel == "Organic"
    }

    fun hasBean(): Boolean {
        return adjustBean != null
    }
}
