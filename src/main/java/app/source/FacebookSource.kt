/*
 * Derives a Facebook attribution bean from app links and reports it once through the callback
 * given to init. init stores the callback, initializes the Facebook SDK and loads any cached bean.
 * On a first install with no prior fetch, it also asks for the deferred app link. Either that
 * fetch or onActivityCreated then calls notifyResult, and the reported flag turns every later call
 * into a no-op, so only the first outcome reaches the callback.
 */
package app.source

import android.app.Activity
import android.app.Application
import app.log.LogSwitch
import app.log.Loggers
import app.storage.SettingsStore
import com.facebook.FacebookSdk
import com.facebook.applinks.AppLinkData
import com.google.gson.Gson
import com.lanrovo.trafficsource.ChannelAttributionBean
import com.lanrovo.trafficsource.TrafficSource
import com.cydelor.storagesdk.StorageSdk

internal class FacebookSource : TrafficSourceBase() {

    /**
     * Set by init. notifyResult, including the calls from onActivityCreated, needs init to have
     * run first, or reading this lateinit property throws.
     */
    lateinit var block: (bean: ChannelAttributionBean?) -> Unit
    var bean: ChannelAttributionBean? = null
    var reported = false

    internal fun init(context: Application, block: (bean: ChannelAttributionBean?) -> Unit) {
        val debugLogger = if (LogSwitch.isEnabled(TrafficSource)) {
            Loggers.debugLogger
        } else {
            Loggers.noOpLogger
        }
        debugLogger.debug("FacebookSource", "init")
        this.block = block
        // With Facebook disabled, the callback gets the current bean (null at this point) at once,
        // and neither the SDK nor the cache is touched.
        if (!TrafficSource.instance.setting.enableFacebook) {
            notifyResult()
            return
        }
        FacebookSdk.sdkInitialize(context)
        FacebookSdk.setAutoInitEnabled(true)
        FacebookSdk.fullyInitialize()

        val channelString = context?.let {
            StorageSdk.getDefaultStorage().getString("FacebookSource", "")
        }
        val debugLoggerThen = if (LogSwitch.isEnabled(TrafficSource)) {
            Loggers.debugLogger
        } else {
            Loggers.noOpLogger
        }
        debugLoggerThen.debug("FacebookSource", "cache channelString :$channelString")
        // The cached bean is only loaded here, not reported. A bad JSON string is logged and bean
        // stays null.
        if (!channelString.isNullOrEmpty()) {
            try {
                bean = Gson().fromJson(channelString, ChannelAttributionBean::class.java)
            } catch (e: Exception) {
                val debugLoggerElse = if (LogSwitch.isEnabled(TrafficSource)) {
                    Loggers.debugLogger
                } else {
                    Loggers.noOpLogger
                }
                debugLoggerElse.error("FacebookSource", "fromJson :$e")
            }
        }

        val hasFetch = StorageSdk.getDefaultStorage().getBoolean("hasFetch", false)
        // The deferred lookup runs only on a first install (never updated) that has not fetched
        // yet. Its result goes to onDeferredLinkFetched.
        if (context?.isFirstInstall() == true && !hasFetch) {
            AppLinkData.fetchDeferredAppLinkData(context) {
                onDeferredLinkFetched(context, this, it)
            }
        }
    }

    fun isBeanEmpty(): Boolean = bean == null

    /**
     * One-shot: the flag is set before block runs, so the callback sees whatever bean holds at the
     * first call.
     */
    fun notifyResult() {
        if (reported) return
        val debugLoggerPost = if (LogSwitch.isEnabled(TrafficSource)) {
            Loggers.debugLogger
        } else {
            Loggers.noOpLogger
        }
        debugLoggerPost.debug("FacebookSource", "response facebookBean = $bean")
        reported = true
        block.invoke(bean)
    }

    fun onActivityCreated(activity: Activity) {
        val hasFetch: Boolean = SettingsStore.getValue(activity) == true

        val targetUri = activity.intent.data
        val debugLoggerPost = if (LogSwitch.isEnabled(TrafficSource)) {
            Loggers.debugLogger
        } else {
            Loggers.noOpLogger
        }
        debugLoggerPost.debug(
            "FacebookSource",
            "onCreate targetUri = $targetUri activity = ${activity.componentName}"
        )

        // On a first install that has not recorded a fetch, this returns without reporting,
        // leaving the deferred result to decide.
        if (activity.isFirstInstall() && !hasFetch)
            return

        val appLinkData = AppLinkData.createFromActivity(activity)
        val debugLoggerAfter = if (LogSwitch.isEnabled(TrafficSource)) {
            Loggers.debugLogger
        } else {
            Loggers.noOpLogger
        }
        debugLoggerAfter.debug("FacebookSource", "onCreate appLinkData = $appLinkData")
        // With no app link, the cached bean, if any, is reported.
        if (appLinkData == null || appLinkData.targetUri == null) {
            notifyResult()
            return
        }

        val newBean = parseUri(appLinkData.targetUri!!)
        // A link whose channel_id is not "fb" clears bean, even a cached one, and reports null.
        if (newBean.channel != "fb") {
            bean = null
            notifyResult()
            return
        }

        bean = newBean
        SettingsStore.putValue(activity, "FacebookSource", Gson().toJson(bean))
        notifyResult()
    }

    override val sourceName: String
        get() = "FacebookSource"

    companion object {

        private fun onDeferredLinkFetched(
            context: Application,
            source: FacebookSource,
            appLinkData: AppLinkData?
        ) {
            // Records the fetch under "hasFetch" before the link data is examined.
            SettingsStore.putValue(context, "hasFetch", true)

            if (appLinkData == null || appLinkData.targetUri == null) {
                val debugLoggerElse = if (LogSwitch.isEnabled(TrafficSource)) {
                    Loggers.debugLogger
                } else {
                    Loggers.noOpLogger
                }
                debugLoggerElse.debug("FacebookSource", "fetchDeferredAppLinkData no linkdata")
                source.notifyResult()
                return
            }

            // Here the parsed bean is kept and cached whatever its channel_id, unlike in
            // onActivityCreated.
            appLinkData.targetUri?.let {
                source.bean = source.parseUri(it)
                SettingsStore.putValue(context, "FacebookSource", Gson().toJson(source.bean))

                source.notifyResult()
            }
        }
    }
}
