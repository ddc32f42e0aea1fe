/*
 * Drives app-wide ad startup from activity lifecycle events: it starts the ad SDK when a splash or
 * editor screen is created and queues a chain of ad preloads when the home screen appears.
 * ActivityLifecycleTracker sees every activity and calls initSdk or scheduleInnerAds.
 * MinovikInitCallback finishes startup and releases a home request that arrived too early. The
 * three task objects then run in turn on the main looper, and each one posts the next. The shared
 * flags let later callers find out how far startup and preloading have got.
 */
package com.melnetor

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.melnetor.ads.HomeNativeAd
import com.melnetor.ads.InterstitialAdManager
import com.melnetor.ads.LaunchAdActivity
import com.melnetor.ads.NativeSplashAd
import com.melnetor.ads.RewardAdManager2
import com.melnetor.analytics.CountryCodeReporter
import com.melnetor.analytics.PendingEventQueue
import com.melnetor.helper.CommonConfig
import com.melnetor.selfie.AppConfig
import com.melnetor.selfie.DebugLog
import com.melnetor.stat.StatApi
import com.minovik.sdk.InitCallback
import com.minovik.sdk.MinovikSdk
import com.minovik.sdk.utils.Error
import com.cydelor.common.utils.LogUtil
import com.cydelor.iaa.sdk.IaaActivityTracker
import java.lang.ref.WeakReference

object AppAdManager {
    private val TAG: String = AppAdManager::class.java.simpleName

    /**
     * Counts started activities that are not yet stopped. A value of 0 when an activity starts
     * means the app has just come to the foreground.
     */
    private var activityStartCount: Int = 0
    /**
     * Set once the preload chain has been posted, so creating the home screen again never starts a
     * second chain.
     */
    private var innerAdsScheduled: Boolean = false
    /**
     * Records a home-screen request that came before the SDK was ready, so the init success
     * callback can start the chain later.
     */
    private var innerAdsPending: Boolean = false
    /**
     * sdkInitializing and sdkInitialized together keep initSdk from starting more than one SDK
     * init at a time.
     */
    private var sdkInitializing: Boolean = false
    private var sdkInitialized: Boolean = false

    /**
     * The three loaded flags become true when each chain step runs, whether or not an ad is
     * actually delivered.
     */
    private var interstitialLoaded: Boolean = false
    private var homeNativeLoaded: Boolean = false
    private var videoLoaded: Boolean = false

    /**
     * Held weakly so a finished activity can still be collected. The chain steps read it with
     * get() and skip the load if it has been cleared.
     */
    private var currentActivityRef: WeakReference<Activity>? = null
    private val activityStack: MutableList<Activity> = ArrayList()

    // Inner ads are loaded one after another, 5 s apart: interstitial, then video, then home native.
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * All three tasks run on mainHandler, so they change the shared flags on the main thread.
     */
    private val homeNativeRunnable: Runnable = HomeNativeAdTask
    private val videoRunnable: Runnable = VideoAdTask
    private val interstitialRunnable: Runnable = InterstitialAdTask

    /**
     * Holds the activity that started the init, so that on success it can become the current
     * activity.
     */
    private class MinovikInitCallback(private val activity: Activity) : InitCallback {
        override fun onError(result: Error) {
            Log.d(TAG, "init Minovik AD failed: $result")
            // Only the in-progress flag is cleared, so a later splash or editor creation calls
            // initSdk again and retries. Any pending home request stays pending until that retry
            // succeeds.
            sdkInitializing = false
        }

        override fun onSuccess() {
            Log.d(TAG, "Init Minovik AD success")
            sdkInitialized = true
            sdkInitializing = false
            storeCurrentActivity(activity)
            LogUtil.d(TAG, "Pending for load inner Ads! $innerAdsPending")
            // Consumes a request that scheduleInnerAds deferred. Without this, a home screen
            // opened during init would never get its preloads.
            if (innerAdsPending) {
                innerAdsPending = false
                innerAdsScheduled = true
                mainHandler.postDelayed(interstitialRunnable, 5000L)
            }
        }
    }

    /**
     * Reports every lifecycle stage to the queued-work cleaner and DebugLog, and passes stages to
     * StatApi, IaaActivityTracker and the ad SDK where they need them.
     */
    private class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            LogUtil.d(TAG, "Cooper::onActivityCreated activity=$activity")
            val activityName: String = activity.componentName.className
            SpClearHelper.QueuedWorkCleaner.clearSpForTag("${activity.localClassName} Created")
            // Set before initSdk and scheduleInnerAds run, so the chain tasks have an activity to
            // load into.
            currentActivityRef = WeakReference(activity)

            val splashActName = "SplashAct"
            val editActName = "EditorActivity"
            // A substring match on the class name, so any class whose name contains these words
            // also starts the SDK.
            if (activityName.contains(splashActName) || activityName.contains(editActName)) {
                initSdk(activity)
            }

            if (activityName.contains("HomeActivity")) {
                scheduleInnerAds(activity)
            }

            StatApi.onCreate(activity)
            DebugLog.log("${activity.localClassName} Created")
            IaaActivityTracker.onActivityCreated(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            SpClearHelper.QueuedWorkCleaner.clearSpForTag("${activity.localClassName} Destroyed")
            InterstitialAdManager.releaseForActivity(activity)
            DebugLog.log("${activity.localClassName} Destroyed")
        }

        override fun onActivityPaused(activity: Activity) {
            SpClearHelper.QueuedWorkCleaner.clearSpForTag("${activity.localClassName} Paused")
            StatApi.onPause(activity)
            StatApi.traceActivityPaused(activity)
            DebugLog.log("${activity.localClassName} Paused")
            IaaActivityTracker.onActivityPaused(activity)
            MinovikSdk.onPause(activity)
        }

        override fun onActivityPreCreated(activity: Activity, bundle: Bundle?) {
            SpClearHelper.QueuedWorkCleaner.clearSpForTag("${activity.localClassName} PreCreated")
            DebugLog.log("${activity.localClassName} PreCreated")
        }

        override fun onActivityPreDestroyed(activity: Activity) {
            SpClearHelper.QueuedWorkCleaner.clearSpForTag("${activity.localClassName} PreDestroyed")
            DebugLog.log("${activity.localClassName} PreDestroyed")
        }

        override fun onActivityPrePaused(activity: Activity) {
            SpClearHelper.QueuedWorkCleaner.clearSpForTag("${activity.localClassName} PrePaused")
            DebugLog.log("${activity.localClassName} PrePaused")
        }

        override fun onActivityPreResumed(activity: Activity) {
            SpClearHelper.QueuedWorkCleaner.clearSpForTag("${activity.localClassName} PreResumed")
            DebugLog.log("${activity.localClassName} PreResumed")
        }

        override fun onActivityPreStarted(activity: Activity) {
            SpClearHelper.QueuedWorkCleaner.clearSpForTag("${activity.localClassName} PreStarted")
            DebugLog.log("${activity.localClassName} PreStarted")
        }

        override fun onActivityPreStopped(activity: Activity) {
            SpClearHelper.QueuedWorkCleaner.clearSpForTag("${activity.localClassName} PreStopped")
            DebugLog.log("${activity.localClassName} PreStopped")
        }

        override fun onActivityResumed(activity: Activity) {
            SpClearHelper.QueuedWorkCleaner.clearSpForTag("${activity.localClassName} Resumed")
            StatApi.onResume(activity)
            // Sends queued analytics events on every resume, using the application context so the
            // events do not depend on this activity.
            PendingEventQueue.flushPendingEvents(activity.applicationContext)
            StatApi.traceActivityResumed(activity)
            DebugLog.log("${activity.localClassName} Resumed")
            IaaActivityTracker.onActivityResumed(activity)
            MinovikSdk.onResume(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
        }

        override fun onActivityStarted(activity: Activity) {
            // Checked before the increment. Coming back from the background with HomeActivity
            // finds 0 → 1 and may show the launch native ad, while a starting SplashAct is
            // skipped.
            if (activityStartCount == 0) {
                val activityName: String = activity.componentName.className
                val splashActName = "SplashAct"
                if (!activityName.contains(splashActName)) {
                    onAppInForeground(activity)
                }
            }
            activityStartCount++
            SpClearHelper.QueuedWorkCleaner.clearSpForTag("${activity.localClassName} Started")
            DebugLog.log("${activity.localClassName} Started")
        }

        override fun onActivityStopped(activity: Activity) {
            // Matches the increment in onActivityStarted. Once every started activity has stopped,
            // the count is 0 again.
            activityStartCount--
            SpClearHelper.QueuedWorkCleaner.clearSpForTag("${activity.localClassName} Stopped")
            StatApi.onStop(activity)
            DebugLog.log("${activity.localClassName} Stopped")
        }
    }

    private object InterstitialAdTask : Runnable {
        override fun run() {
            interstitialLoaded = true
            // The next step is posted before the activity check, so the video and home native
            // steps still run when the activity is gone. Counted from scheduling, the interstitial
            // loads at about 5 s, the video at about 10 s and the home native at about 15 s.
            mainHandler.postDelayed(videoRunnable, 5000L)
            val activity = currentActivityRef?.get()
            if (activity != null) {
                LogUtil.d(TAG, "AdSeq: to load Interstitial.")
                InterstitialAdManager.load(activity, 254)
            } else {
                LogUtil.d(TAG, "AdSeq: unexpected occasion occurred! do nothing!")
            }
        }
    }

    private object VideoAdTask : Runnable {
        override fun run() {
            LogUtil.d(TAG, "AdSeq: to load Video.")
            videoLoaded = true
            mainHandler.postDelayed(homeNativeRunnable, 5000L)
            val activity = currentActivityRef?.get()
            if (activity != null) {
                RewardAdManager2.preloadAd(activity)
            }
        }
    }

    /**
     * The last link in the chain. It loads without an activity and posts nothing further.
     */
    private object HomeNativeAdTask : Runnable {
        override fun run() {
            LogUtil.d(TAG, "AdSeq: to load Home Native.")
            homeNativeLoaded = true
            HomeNativeAd.loadIfReady()
        }
    }

    /**
     * Does nothing when ads are disabled, and then it does not record a pending request either.
     */
    fun scheduleInnerAds(activity: Activity) {
        val config = AppConfig.getInstance()
        if (config.isAdsDisabled()) {
            return
        }
        // Clears any earlier pending request first, so the flag only reflects this call.
        innerAdsPending = false
        // While the SDK is starting or not yet started, the request is parked in innerAdsPending,
        // and MinovikInitCallback.onSuccess posts the chain later.
        if (!sdkInitialized || sdkInitializing) {
            innerAdsPending = true
            return
        }
        if (innerAdsScheduled) {
            return
        }
        LogUtil.d(TAG, "Load inner ads normally!")
        innerAdsScheduled = true
        mainHandler.postDelayed(interstitialRunnable, 5000L)
    }

    /**
     * Must be called once with the Application, before activities are created, or no
     * lifecycle-driven initialisation or scheduling happens.
     */
    fun registerLifecycleCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
    }

    fun isSdkInitialized(): Boolean {
        return sdkInitialized
    }

    /**
     * Safe to call repeatedly: ads disabled, already initialised or already initialising all
     * return early, so only one init is ever in progress.
     */
    fun initSdk(activity: Activity) {
        val config = AppConfig.getInstance()
        if (config.isAdsDisabled()) {
            return
        }
        if (sdkInitialized || sdkInitializing) {
            return
        }
        // Set before the SDK calls so that lifecycle events arriving during init see it and
        // return.
        sdkInitializing = true
        MinovikSdk.setHost("https://adslot.example")
        MinovikSdk.setDebugMode(false)
        val controller: CommonConfig = CommonConfig.getInstance(activity)
        val countryCode: String = controller.getCountryCode()
        // The same country code is reported for analytics and handed to the SDK before it is
        // initialised.
        CountryCodeReporter.reportAdsCountryCode(activity, countryCode)
        MinovikSdk.setCountryCode(countryCode)
        MinovikSdk.initializeSdk(activity, MinovikInitCallback(activity))
    }

    fun isInterstitialLoaded(): Boolean {
        return interstitialLoaded
    }

    fun isHomeNativeLoaded(): Boolean {
        return homeNativeLoaded
    }

    fun isVideoLoaded(): Boolean {
        return videoLoaded
    }

    /**
     * Runs only after SDK init succeeds, which is when the native splash ad starts loading.
     */
    private fun storeCurrentActivity(activity: Activity) {
        val current = currentActivityRef?.get()
        if (current == null || current.isFinishing) {
            currentActivityRef = WeakReference(activity)
        }
        NativeSplashAd.load()
    }

    /**
     * Called only when the first activity to start is not the splash, and shows the launch native
     * ad only if one is already ready.
     */
    private fun onAppInForeground(activity: Activity) {
        LogUtil.d(TAG, "onAppInForeground!")
        if (NativeSplashAd.isReady()) {
            LaunchAdActivity.inflateNativeAdOf(activity)
        }
    }
}
