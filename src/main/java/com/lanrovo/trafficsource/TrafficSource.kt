/*
 * Wraps a NaturalUserConfig tracker behind one lazily created shared instance. init runs once: it
 * stores the setting, initializes StorageSdk and then the tracker. The attribution property,
 * bindActivity and setAttributionListener all delegate straight to that tracker.
 */
package com.lanrovo.trafficsource

import android.app.Activity
import android.app.Application
import app.source.NaturalUserConfig
import app.source.TrafficSourceInitializer
import com.cydelor.storagesdk.StorageSdk
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Entry point for channel attribution tracking.
 *
 */
class TrafficSource {

    // Tracker
    private var tracker: TrafficSourceInitializer = NaturalUserConfig()
    private val initialized: AtomicBoolean = AtomicBoolean(false)
    var setting = ChannelSetting("")
        private set

    val attribution: ChannelAttributionBean?
        get() = tracker.getTrafficSource()

    fun bindActivity(activity: Activity) {
        tracker.attachActivity(activity)
    }

    fun init(context: Application, setting: ChannelSetting) {
        // Later calls return early, so the first setting is kept and the tracker is not
        // initialized a second time.
        if (initialized.get()) {
            return
        }
        initialized.set(true)

        this.setting = setting

        // init storage
        StorageSdk.init(context)

        // init tracker.
        tracker.init(context)
    }

    fun setAttributionListener(listener: TrafficSourceCallback) {
        tracker.setCallback(listener)
    }

    companion object {

        /**
         * The SYNCHRONIZED lazy builds the single TrafficSource under a lock on the first read of
         * instance.
         */
        private val instanceLazy =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TrafficSource() }

        val instance by instanceLazy
    }
}
