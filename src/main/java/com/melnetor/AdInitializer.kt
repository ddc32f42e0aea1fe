/*
 * Starts the Minovik ad SDK and the traffic-source library, then preloads ads, driven by activity
 * lifecycle callbacks that registerLifecycle installs. Creating SplashAct or an EditorActivity
 * calls initMinovik, and creating a HomeActivity calls loadInnerAds. The shared flags initialized,
 * initStarted, pendingLoad and innerAdsLoaded let a home-screen request made before init succeeds
 * be carried out later by AdInitCallback. The listener also keeps a list of live activities and
 * finishes all of them on two kinds of re-entry. It forwards each lifecycle step to the stats and
 * ad SDKs.
 */
package com.melnetor

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.android.library.lanrovo.billinglib.Billing
import com.melnetor.ads.scene.AdFacade
import com.melnetor.analytics.CountryCodeStat
import com.melnetor.analytics.PendingEvents
import com.melnetor.app.AppContext
import com.melnetor.selfie.AppConfig
import com.melnetor.selfie.FacebookShareHelper
import com.melnetor.stat.StatApi
import com.melnetor.util.CameraConfig
import com.minovik.sdk.InitCallback
import com.minovik.sdk.MinovikSdk
import com.minovik.sdk.mediation.MediationUtil
import com.lanrovo.trafficsource.ChannelSetting
import com.lanrovo.trafficsource.TrafficSource
import com.cydelor.common.utils.Logger
import com.cydelor.iaa.sdk.AdSdkFacade
import java.lang.ref.WeakReference

object AdInitializer {
    private var TAG = javaClass.simpleName

    /**
     * Activities in creation order, added in onActivityCreated and removed in onActivityDestroyed.
     * getActivities hands out this same list rather than a copy.
     */
    private val activityStack: MutableList<Activity> = ArrayList()

    private var activityRef: WeakReference<Activity>? = null

    /**
     * initialized turns true only in AdInitCallback.onSuccess. initStarted blocks a second
     * initializeSdk call while one is running, and it is reset on both success and error.
     */
    private var initialized: Boolean = false
    private var initStarted: Boolean = false
    /**
     * pendingLoad records a loadInnerAds call that arrived before init succeeded. innerAdsLoaded
     * is never reset to false, so the inner preload runs at most once per process.
     */
    private var pendingLoad: Boolean = false
    private var innerAdsLoaded: Boolean = false

    fun registerLifecycle(context: Application) {
        // The Minovik engine knows the application before its start, so an ad asked for earlier
        // (the cloud processing card) waits for the start instead of failing on a null application.
        MediationUtil.setApplication(context)
        // Nothing ads-related runs until this is called, because init and the inner preload are
        // triggered only from these callbacks.
        context.registerActivityLifecycleCallbacks(ActivityLifecycleListener())
    }

    fun isInitialized(): Boolean {
        return initialized
    }

    /**
     * The home screen's interstitial, rewarded and MREC preload has started.
     */
    fun isInnerAdsLoaded(): Boolean {
        return innerAdsLoaded
    }

    fun initMinovik(activity: Activity) {
        if (AppConfig.getInstance().isVip) {
            return
        }
        if (initialized) {
            return
        }
        if (initStarted) {
            return
        }
        // Set before any SDK call so that another qualifying screen created during setup returns
        // early.
        initStarted = true
        val channelSetting = ChannelSetting.Builder().apply {
            debug = true
            adjustToken = "ADJUST_APP_TOKEN"
        }.build()
        TrafficSource.instance.init(AppContext.getContext() as Application, channelSetting)

        val context: Context = activity
        MinovikSdk.setDebugMode(false)
        MinovikSdk.setVersion(1)
        MinovikSdk.setHost("https://adslot.adserver.example")
        MinovikSdk.setStaticHost("https://res.adserver.example/")
        // The country code is logged and handed to the SDK before initializeSdk, so the SDK has it
        // when it starts.
        val countryCode: String = CameraConfig.getInstance(context).countryCode
        CountryCodeStat.logCountryCodeAd(context, countryCode)
        MinovikSdk.setCountryCode(countryCode)
        // The outcome is reported to AdInitCallback, which updates the shared flags.
        MinovikSdk.initializeSdk(activity, AdInitCallback(), null)
    }

    private class AdInitCallback : InitCallback {
        override fun onSuccess() {
            Log.d(TAG, "Init Minovik AD success")
            initialized = true
            initStarted = false

            // Native ads are released and preloaded on every successful init, whether or not the
            // home screen has asked for ads.
            prepareAds()

            Logger.log(TAG, "Pending for load inner Ads! ${pendingLoad}")
            // A home-screen request deferred by loadInnerAds is carried out here, with the same
            // three preloads as the direct path.
            if (pendingLoad) {
                pendingLoad = false
                innerAdsLoaded = true
                AdFacade.preloadInterstitial()
                AdFacade.preloadRewarded()
                AdFacade.preloadBanner()
            }
        }

        override fun onError(result: com.minovik.sdk.utils.Error) {
            Log.d(TAG, "init Minovik AD failed: $result")
            // Only initStarted is cleared, so initialized stays false and the next SplashAct or
            // EditorActivity creation starts init again. Any pendingLoad stays set and is served
            // by that later success.
            initStarted = false
        }
    }

    private fun prepareAds() {
        AdFacade.release()
        AdFacade.preloadNative()
    }

    fun loadInnerAds() {
        if (AppConfig.getInstance().isVip) {
            return
        }
        // Example: HomeActivity opens while init runs (initialized false): pendingLoad becomes
        // true and the method returns, then onSuccess runs the preload. If HomeActivity opens
        // after success, the preload runs here and innerAdsLoaded makes a second HomeActivity
        // return early.
        pendingLoad = false
        // Defer loading until the Minovik SDK has finished initializing
        if (!initialized || initStarted) {
            pendingLoad = true
            return
        }
        if (innerAdsLoaded) {
            return
        }
        Logger.log(TAG, "Load inner ads normally!")
        innerAdsLoaded = true
        AdFacade.preloadInterstitial()
        AdFacade.preloadRewarded()
        AdFacade.preloadBanner()
    }

    fun getActivities(): List<Activity> {
        return activityStack
    }

    private class ActivityLifecycleListener : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            Logger.log(TAG, "Cooper::onActivityCreated activity=$activity")
            // The result of FacebookShareHelper.isFacebookIntent on the launching intent decides
            // which of the two clearing rules below can apply.
            val fromCooper: Boolean = FacebookShareHelper.isFacebookIntent(activity.intent)
            val className: String = activity.componentName.className
            Logger.log(TAG, "Cooper::stack size=" + activityStack.size + ", cooper=" + fromCooper)
            // A CameraActivity launched by such an intent while other activities are alive
            // finishes all of them, so it becomes the only tracked activity once it is added
            // below.
            if (fromCooper && className.contains("CameraActivity") && !activityStack.isEmpty()) {
                Logger.log(TAG, "Cooper::from demo clear all")
                for (mainAct in activityStack) {
                    mainAct.finish()
                }
                activityStack.clear()
            }
            // A SplashAct launched by any other intent while activities are alive finishes them
            // too, and it also sets the VIP grant back to false.
            if (!fromCooper && TextUtils.equals(
                    activity.javaClass.simpleName,
                    "SplashAct"
                ) && !activityStack.isEmpty()
            ) {
                Logger.log(TAG, "Cooper::from selfie clear all")
                for (mainAct in activityStack) {
                    mainAct.finish()
                }
                activityStack.clear()
                AppConfig.getInstance().setVipGranted(false)
            }

            // Adding after the clearing steps keeps the new activity in the list even when
            // everything before it was finished.
            activityStack.add(activity)
            // Every lifecycle callback calls clearPendingWork with the activity's simple name plus
            // the phase as its label.
            SharedPrefsClearer.QueuedWorkClearer.clearPendingWork(
                activity.javaClass.simpleName + " Created"
            )
            activityRef = WeakReference(activity)
            // Init is triggered only by these screens; initMinovik itself ignores VIP users and
            // repeated calls.
            if (
                TextUtils.equals(activity.javaClass.simpleName, "SplashAct")
                || className.contains("EditorActivity")
            ) {
                initMinovik(activity)
            }
            if (className.contains("HomeActivity")) {
                // Safe to call before init finishes, because loadInnerAds defers through
                // pendingLoad.
                loadInnerAds()
            }
            StatApi.onCreate(activity)
            AdSdkFacade.trackPageEnter(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            Logger.log(TAG, "onActivityStarted! Activity = $activity")
            SharedPrefsClearer.QueuedWorkClearer.clearPendingWork(
                activity.javaClass.simpleName + " Started"
            )
        }

        override fun onActivityResumed(activity: Activity) {
            SharedPrefsClearer.QueuedWorkClearer.clearPendingWork(
                activity.javaClass.simpleName + " Resumed"
            )
            StatApi.onResume(activity)
            // Queued events are flushed on every resume using the application context rather than
            // the activity.
            PendingEvents.flush(activity.applicationContext)
            StatApi.traceActivityResumed(activity)
            AdSdkFacade.trackPageLeave(activity)
            MinovikSdk.onResume(activity)

            // The Adjust id is passed to Billing on every resume once StatApi returns a non-empty
            // value, so it arrives even if it becomes available late.
            StatApi.getAdJustId()?.let { adJustId ->
                if (!TextUtils.isEmpty(adJustId)) {
                    Billing.getInstance().setAdjustAdId(adJustId)
                }
            }
        }

        override fun onActivityPaused(activity: Activity) {
            SharedPrefsClearer.QueuedWorkClearer.clearPendingWork(
                activity.javaClass.simpleName + " Paused"
            )
            StatApi.onPause(activity)
            StatApi.traceActivityPaused(activity)
            AdSdkFacade.trackPageExit(activity)
            MinovikSdk.onPause(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            Logger.log(TAG, "onActivityStopped! Activity = $activity")
            SharedPrefsClearer.QueuedWorkClearer.clearPendingWork(
                activity.javaClass.simpleName + " Stopped"
            )
            StatApi.onStop(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            Log.d(TAG, "onActivityDestroyed: activity = $activity")
            SharedPrefsClearer.QueuedWorkClearer.clearPendingWork(
                activity.javaClass.simpleName + " Destroyed"
            )
            // Activities already dropped by a bulk clear are not in the list, and removing a
            // missing element leaves it unchanged.
            activityStack.remove(activity)
        }

        /**
         * The Pre* callbacks are invoked only on Android 10 (API 29) and later, so on older
         * devices these labels are never passed to clearPendingWork.
         */
        override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
            SharedPrefsClearer.QueuedWorkClearer.clearPendingWork(
                activity.javaClass.simpleName + " PreCreated"
            )
        }

        override fun onActivityPreStarted(activity: Activity) {
            SharedPrefsClearer.QueuedWorkClearer.clearPendingWork(
                activity.javaClass.simpleName + " PreStarted"
            )
        }

        override fun onActivityPreResumed(activity: Activity) {
            SharedPrefsClearer.QueuedWorkClearer.clearPendingWork(
                activity.javaClass.simpleName + " PreResumed"
            )
        }

        override fun onActivityPrePaused(activity: Activity) {
            SharedPrefsClearer.QueuedWorkClearer.clearPendingWork(
                activity.javaClass.simpleName + " PrePaused"
            )
        }

        override fun onActivityPreStopped(activity: Activity) {
            SharedPrefsClearer.QueuedWorkClearer.clearPendingWork(
                activity.javaClass.simpleName + " PreStopped"
            )
        }

        override fun onActivityPreDestroyed(activity: Activity) {
            SharedPrefsClearer.QueuedWorkClearer.clearPendingWork(
                activity.javaClass.simpleName + " PreDestroyed"
            )
        }
    }
}
