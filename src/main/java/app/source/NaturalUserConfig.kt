/*
 * Combines the Adjust, Facebook and Google Ads sources into one channel result and delivers it to
 * registered callbacks once it is ready. init starts all three sources with callbacks that each
 * call checkAndNotify. attachActivity forwards the activity to the two link-based sources and must
 * follow init, because their callbacks are set there. checkAndNotify and setCallback lock the same
 * instance, so a listener either gets the result at once or is queued until completion.
 */
package app.source

import android.app.Activity
import android.app.Application
import app.log.LogSwitch
import app.log.Loggers
import com.lanrovo.trafficsource.ChannelAttributionBean
import com.lanrovo.trafficsource.TrafficSource
import com.lanrovo.trafficsource.TrafficSourceCallback

internal class NaturalUserConfig : TrafficSourceInitializer {

    private val facebookSource: FacebookSource = FacebookSource()

    private val googleAdsSource: GoogleAdsSource = GoogleAdsSource()

    private val adjustSource = AdjustSource()
    // becomes 3 once the channel result has been delivered
    private var state = 1
    /**
     * A set, so registering the same callback twice before completion yields one notification.
     */
    private val listeners = mutableSetOf<TrafficSourceCallback>()

    override fun attachActivity(activity: Activity) {
        facebookSource.onActivityCreated(activity)
        googleAdsSource.onActivityCreated(activity)
    }

    override fun init(context: Application) {
        adjustSource.init(context) {
            val debugLogger = if (LogSwitch.isEnabled(TrafficSource)) {
                Loggers.debugLogger
            } else {
                Loggers.noOpLogger
            }
            debugLogger.debug("NaturalUserConfig", "adjustReady = $it")
            checkAndNotify(this)
        }
        facebookSource.init(context) {
            val debugLoggerThen = if (LogSwitch.isEnabled(TrafficSource)) {
                Loggers.debugLogger
            } else {
                Loggers.noOpLogger
            }
            debugLoggerThen.debug("NaturalUserConfig", "facebookReady = $it")
            checkAndNotify(this)
        }
        googleAdsSource.init(context) {
            val debugLoggerElse = if (LogSwitch.isEnabled(TrafficSource)) {
                Loggers.debugLogger
            } else {
                Loggers.noOpLogger
            }
            debugLoggerElse.debug("NaturalUserConfig", "googleReady = $it")
            checkAndNotify(this)
        }
    }

    /**
     * After completion the listener is called synchronously on the caller's thread with a freshly
     * resolved channel, and it is not stored.
     */
    override fun setCallback(listener: TrafficSourceCallback) {
        synchronized(this) {
            if (isComplete()) {
               listener.onComplete(resolveChannel())
            } else {
                listeners.add(listener)
            }
        }
    }

    /**
     * Works at any time. Before completion it returns whatever the sources hold so far, which can
     * be null.
     */
    override fun getTrafficSource() : ChannelAttributionBean? {
        val cacheBean = resolveChannel()
        val debugLogger = if (LogSwitch.isEnabled(TrafficSource)) {
            Loggers.debugLogger
        } else {
            Loggers.noOpLogger
        }
        debugLogger.debug("NaturalUserConfig", "cacheBean bean = $cacheBean")
        return cacheBean
    }

    /**
     * Later sources override earlier ones: a Google bean beats a Facebook bean, which beats
     * Adjust. For example, a non-organic Adjust bean plus a Facebook bean and no Google bean
     * returns the Facebook bean. With neither link bean, the Adjust bean is returned even if it is
     * organic or null.
     */
    private fun resolveChannel(): ChannelAttributionBean? {
        var analysisChannel: ChannelAttributionBean? = adjustSource.adjustBean
        if (!adjustSource.isOrganic()) {
            val debugLogger = if (LogSwitch.isEnabled(TrafficSource)) {
                Loggers.debugLogger
            } else {
                Loggers.noOpLogger
            }
            debugLogger.debug("NaturalUserConfig", "analysisChannel = adjustSource")
            analysisChannel = adjustSource.adjustBean
        }
        if (!facebookSource.isBeanEmpty()) {
            val debugLoggerThen = if (LogSwitch.isEnabled(TrafficSource)) {
                Loggers.debugLogger
            } else {
                Loggers.noOpLogger
            }
            debugLoggerThen.debug("NaturalUserConfig", "analysisChannel = facebookSource")
            analysisChannel = facebookSource.bean
        }
        if (!googleAdsSource.isBeanEmpty()) {
            val debugLoggerElse = if (LogSwitch.isEnabled(TrafficSource)) {
                Loggers.debugLogger
            } else {
                Loggers.noOpLogger
            }
            debugLoggerElse.debug("NaturalUserConfig", "analysisChannel = googleAdsSource")
            analysisChannel = googleAdsSource.bean
        }
        return analysisChannel
    }

    private fun isComplete(): Boolean {
        return state == 3
    }

    /**
     * Runs from every source callback, and more than once for Adjust. Once complete, further calls
     * return at once.
     */
    private fun checkAndNotify(config: NaturalUserConfig) {
        synchronized(config) {
            if (config.isComplete()) return

            var isChannelDataPrepared: Boolean
            // The result is ready early if one source has a definite answer: a non-organic Adjust
            // bean, or a Facebook or Google bean that has already been reported. Cached beans that
            // are loaded but not yet reported do not count.
            if (config.adjustSource.hasBean() && !config.adjustSource.isOrganic()) {
                isChannelDataPrepared = true
                val debugLogger = if (TrafficSource.instance.setting.debug) {
                    Loggers.debugLogger
                } else {
                    Loggers.noOpLogger
                }
                debugLogger.debug("NaturalUserConfig", "isChannelDataPrepared = adjustSource")
            } else if (config.facebookSource.reported && !config.facebookSource.isBeanEmpty()) {
                isChannelDataPrepared = true
                val debugLoggerThen = if (TrafficSource.instance.setting.debug) {
                    Loggers.debugLogger
                } else {
                    Loggers.noOpLogger
                }
                debugLoggerThen.debug("NaturalUserConfig", "isChannelDataPrepared = facebookSource")
            } else if (config.googleAdsSource.reported && !config.googleAdsSource.isBeanEmpty()) {
                isChannelDataPrepared = true
                val debugLoggerElse = if (TrafficSource.instance.setting.debug) {
                    Loggers.debugLogger
                } else {
                    Loggers.noOpLogger
                }
                debugLoggerElse.debug(
                    "NaturalUserConfig",
                    "isChannelDataPrepared = googleAdsSource"
                )
            } else {
                // Otherwise, wait until Adjust has a bean and both link sources have reported. For
                // example, an organic Adjust result with Facebook reported but Google not yet
                // reported gives false.
                isChannelDataPrepared =
                    config.adjustSource.hasBean() && config.facebookSource.reported && config.googleAdsSource.reported
                val debugLoggerCatch = if (TrafficSource.instance.setting.debug) {
                    Loggers.debugLogger
                } else {
                    Loggers.noOpLogger
                }
                debugLoggerCatch.debug(
                    "NaturalUserConfig",
                    "isChannelDataPrepared default adjustSource = ${config.adjustSource.hasBean()}"
                )
                val debugLoggerPost = if (TrafficSource.instance.setting.debug) {
                    Loggers.debugLogger
                } else {
                    Loggers.noOpLogger
                }
                debugLoggerPost.debug(
                    "NaturalUserConfig",
                    "isChannelDataPrepared default facebookSource = ${config.facebookSource.reported}"
                )
                val debugLoggerFinal = if (TrafficSource.instance.setting.debug) {
                    Loggers.debugLogger
                } else {
                    Loggers.noOpLogger
                }
                debugLoggerFinal.debug(
                    "NaturalUserConfig",
                    "isChannelDataPrepared default googleAdsSource = ${config.googleAdsSource.reported}"
                )
            }

            // state is set before the listeners run and the set is cleared afterwards, all inside
            // the lock, so each queued listener gets this one result and later calls skip it.
            if (isChannelDataPrepared) {
                val channelBean = config.resolveChannel()
                val debugLoggerFinal = if (TrafficSource.instance.setting.debug) {
                    Loggers.debugLogger
                } else {
                    Loggers.noOpLogger
                }
                debugLoggerFinal.debug("NaturalUserConfig", "onComplete = $channelBean")
                config.state = 3
                config.listeners.forEach {
                    it.onComplete(channelBean)
                }
                config.listeners.clear()
            }
        }
    }
}
