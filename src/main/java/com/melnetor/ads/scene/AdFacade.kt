/*
 * Wraps the Minovik ad managers (SplashAds, MrecAds, BannerAds, InterstitialAds, RewardedAds)
 * behind one object keyed by scene ID, so callers load, show and release ads without touching the
 * SDK. Each format follows the same path: set a revenue listener and an ad listener for the scene,
 * check readiness, then load or show. Paid revenue is rounded to six decimals and passed to
 * AdSdkFacade.logValue. VIP users skip preloading, and skip the reload after a banner or native
 * release. Three nested adapter classes turn SDK splash, interstitial and revenue callbacks into
 * calls on a MinovikAdAdapter.
 */
package com.melnetor.ads.scene

import android.app.Activity
import android.view.View
import com.melnetor.ads.minovik.MinovikAdAdapter
import com.melnetor.analytics.AdjustTracker
import com.melnetor.analytics.StatHelper
import com.melnetor.app.AppContext
import com.melnetor.selfie.AppConfig
import com.minovik.sdk.MinovikAd
import com.minovik.sdk.MinovikAdRevenueListener
import com.minovik.sdk.MinovikSdk
import com.minovik.sdk.ad.interstitial.InterstitialAdListener
import com.minovik.sdk.ad.splash.SplashAdListener
import com.minovik.sdk.utils.MinovikError
import com.cydelor.iaa.sdk.AdSdkFacade
import java.math.BigDecimal

/**
 * 广告业务类
 */
object AdFacade {

    fun release() {
        // Despite its name, this starts a load of every splash ad; showSplashAd also calls it when
        // a scene cannot be shown.
        SplashAds.getInstance().loadAllAds()
    }

    fun isSplashReady(sceneId: String): Boolean {
        return SplashAds.getInstance().isAdReady(sceneId)
    }

    fun showSplashAd(sceneId: String, adListener: MinovikAdAdapter): Boolean {
        // Both listeners are attached before the readiness check, so they stay in place even when
        // this returns false.
        SplashAds.getInstance().setRevenueListener(sceneId, RevenueAdapter())
        SplashAds.getInstance().setAdListener(sceneId, SplashAdapter(adListener))
        if (!SplashAds.getInstance().isAdReady(sceneId) ||
                !SplashAds.getInstance().canShowAd(sceneId)) {
            // A splash that is not loaded or not allowed to show now triggers a fresh load of all
            // splash ads and reports false to the caller.
            release()
            return false
        }
        return SplashAds.getInstance().showSplash(sceneId)
    }

    fun preloadBanner() {
        if(AppConfig.getInstance().isVip) return
        MrecAds.getInstance().loadAllAds()
    }

    fun isBannerReady(sceneId: String): Boolean {
        return MrecAds.getInstance().isAdReady(sceneId)
    }

    fun loadBanner(sceneId: String, listener : MinovikAdAdapter) {
        // Revenue is rounded half-up to six decimals before logging, e.g. revenue 0.00123456789
        // becomes 0.001235.
        MrecAds.getInstance().setRevenueListener(sceneId) { ad: MinovikAd? ->
            ad?.let {
                val value = BigDecimal.valueOf(ad.revenue).setScale(6,
                        BigDecimal.ROUND_HALF_UP).toDouble()
                AdSdkFacade.logValue(value)
            }
        }
        // Auto update stays on until releaseBanner turns it off.
        MrecAds.getInstance().setAutoUpdate(sceneId, true)
        MrecAds.getInstance().setAdListener(sceneId, listener)
        // The listener and revenue hook must be set before this load, so the load's callbacks
        // reach them.
        MrecAds.getInstance().loadAd(sceneId)
    }

    fun getBannerView(sceneId: String): View? {
        return MrecAds.getInstance().getMrecView(sceneId)
    }

    fun releaseBanner(sceneId: String) {
        // Teardown closes the ad, detaches both listeners and stops auto update; for non-VIP users
        // it then starts a new load for the same scene, so the next loadBanner call can find an ad
        // ready.
        MrecAds.getInstance().closeAd(sceneId)
        MrecAds.getInstance().removeAdListener(sceneId)
        MrecAds.getInstance().setRevenueListener(sceneId, null)
        MrecAds.getInstance().setAutoUpdate(sceneId, false)
        if(!AppConfig.getInstance().isVip) {
            MrecAds.getInstance().loadAd(sceneId)
        }
    }

    fun preloadNative() {
        if(AppConfig.getInstance().isVip) return
        BannerAds.getInstance().loadAllAds()
    }

    fun isNativeReady(sceneId: String): Boolean {
        return BannerAds.getInstance().isAdReady(sceneId)
    }

    fun loadNative(sceneId: String, listener: MinovikAdAdapter) {
        BannerAds.getInstance().setRevenueListener(sceneId) { ad: MinovikAd? ->
            ad?.let {
                val value = BigDecimal.valueOf(ad.revenue).setScale(6,
                        BigDecimal.ROUND_HALF_UP).toDouble()
                AdSdkFacade.logValue(value)
            }
        }
        BannerAds.getInstance().setAutoUpdate(sceneId, true)
        BannerAds.getInstance().setAdListener(sceneId, listener)
        BannerAds.getInstance().loadAd(sceneId)
    }

    fun getNativeView(sceneId: String): View? {
        // Native views come from BannerAds, while the banner methods above use MrecAds.
        return BannerAds.getInstance().getBannerView(sceneId)
    }

    fun releaseNative(sceneId: String) {
        BannerAds.getInstance().closeAd(sceneId)
        BannerAds.getInstance().removeAdListener(sceneId)
        BannerAds.getInstance().setRevenueListener(sceneId, null)
        // Mirrors releaseBanner, but for BannerAds.
        BannerAds.getInstance().setAutoUpdate(sceneId, false)
        if(!AppConfig.getInstance().isVip) {
            BannerAds.getInstance().loadAd(sceneId)
        }
    }

    /**
     * Skipped for VIP users, and skipped while the Minovik SDK is not initialised.
     */
    fun preloadInterstitial() {
        if(AppConfig.getInstance().isVip) return
        if(!MinovikSdk.isInit()) return
        InterstitialAds.getInstance().loadAllAds()
    }

    /**
     * A null listener clears any previously set listener. A non-null one is wrapped so SDK
     * callbacks reach the MinovikAdAdapter.
     */
    fun loadInterstitial(sceneId: String, adListener: MinovikAdAdapter?) {
        // Only the listener is set here; the interstitial load itself comes from
        // preloadInterstitial or from showInterstitial when no ad is ready.
        if (adListener == null) {
            InterstitialAds.getInstance().setAdListener(sceneId, null)
        } else {
            InterstitialAds.getInstance().setAdListener(sceneId, InterstitialAdapter(adListener))
        }
    }

    fun showInterstitial(sceneId: String): Boolean {
        InterstitialAds.getInstance().setRevenueListener(sceneId) { ad: MinovikAd? ->
            ad?.let {
                val value = BigDecimal.valueOf(ad.revenue).setScale(6,
                        BigDecimal.ROUND_HALF_UP).toDouble()
                AdSdkFacade.logValue(value)
            }
        }
        // Three outcomes: ready and allowed, so events are tracked and the result of showAd is
        // returned; ready but not allowed, so false with no new load; not ready, so a load starts
        // and false is returned.
        if (InterstitialAds.getInstance().isAdReady(sceneId)) {
            if (InterstitialAds.getInstance().canShowAd(sceneId)) {
                // These stat and tracker events fire just before showAd, whatever showAd then
                // returns.
                StatHelper.onEvent(AppContext.get(), "ad_inter_show")
                StatHelper.onEventWithParam(AppContext.get(), "ad_show", "type", "int")
                AdjustTracker.trackEvent("n5lzl2")
                AdjustTracker.trackEvent("oy9bbm")
                AdjustTracker.trackEvent("tgi1vt")
                return InterstitialAds.getInstance().showAd(sceneId)
            }
        } else {
            InterstitialAds.getInstance().loadAd(sceneId)
        }
        return false
    }

    fun isInterstitialReady(sceneId: String): Boolean {
        // Uses canShowAd, not isAdReady, so this answers whether an ad may be shown now.
        return InterstitialAds.getInstance().canShowAd(sceneId)
    }

    fun preloadRewarded() {
        if(AppConfig.getInstance().isVip) return
        if(!MinovikSdk.isInit()) return
        RewardedAds.getInstance().loadAllAds()
    }

    fun loadRewarded(sceneId: String,  adListener: MinovikAdAdapter?) {
        // Unlike loadInterstitial, the listener is passed to the SDK as is, with no wrapper, and
        // null is passed through unchanged.
        RewardedAds.getInstance().setAdListener(sceneId, adListener)
    }

    fun releaseRewarded(sceneId: String) {
        RewardedAds.getInstance().removeAdListener(sceneId)
    }

    fun showRewarded(activity: Activity, sceneId: String): Boolean {
        RewardedAds.getInstance().setRevenueListener(sceneId) { ad: MinovikAd? ->
            ad?.let {
                val value = BigDecimal.valueOf(ad.revenue).setScale(6,
                        BigDecimal.ROUND_HALF_UP).toDouble()
                AdSdkFacade.logValue(value)
            }
        }
        return RewardedAds.getInstance().showRewardedAd(activity, sceneId)
    }

    fun isRewardedReady(sceneId: String) : Boolean {
        // isRewardedReady checks canShowAd, while hasRewarded checks only isAdReady; a loaded ad
        // may still be blocked from showing.
        return RewardedAds.getInstance().canShowAd(sceneId)
    }

    fun hasRewarded(sceneId: String) : Boolean {
        return RewardedAds.getInstance().isAdReady(sceneId)
    }

    /**
     * Forwards each interstitial SDK callback to a differently named MinovikAdAdapter method; the
     * pairing below is what callers of loadInterstitial receive.
     */
    class InterstitialAdapter(private val adapter: MinovikAdAdapter) : InterstitialAdListener {

        override fun onAdLoaded(minovikAd: MinovikAd) {
            adapter.onAdExpanded(minovikAd)
        }

        override fun onAdDisplayed(minovikAd: MinovikAd) {
            // On display the ad's revenue is logged unrounded under the label "Interstitial",
            // apart from the rounded value that showInterstitial's revenue listener logs.
            adapter.onAdCollapsed(minovikAd)
            AdSdkFacade.stop()
            AdSdkFacade.logRevenue("Interstitial", BigDecimal.valueOf(minovikAd.revenue))
        }

        override fun onAdHidden(minovikAd: MinovikAd) {
            adapter.onAdRewarded(minovikAd)
        }

        override fun onAdClicked(minovikAd: MinovikAd) {
            adapter.onAdDismissed(minovikAd)
        }

        override fun onAdLoadFailed(sceneId: String, minovikError: MinovikError) {
            adapter.onAdPreloadFailed(sceneId, minovikError)
        }

        override fun onAdDisplayFailed(minovikAd: MinovikAd, minovikError: MinovikError) {
            adapter.onAdError(minovikAd, minovikError)
        }

    }

    /**
     * Passes on only the scene ID for most splash events; because the SDK may hand over a null ad,
     * each forward uses a safe call and can pass null.
     */
    class SplashAdapter(private val adapter: MinovikAdAdapter) : SplashAdListener {

        override fun onSplashAdLoaded(ad: MinovikAd?) {
            adapter.onAdLoaded(ad?.sceneId)
        }

        override fun onSplashAdFailed(sceneId: String?, error: MinovikError?) {
            adapter.onAdLoadFailed(sceneId, error)
        }

        override fun onSplashAdClicked(ad: MinovikAd?) {
            adapter.onAdRequest(ad?.sceneId)
        }

        override fun onSplashAdShowed(ad: MinovikAd?) {
            adapter.onAdPreload(ad?.sceneId)
        }

        override fun onSplashAdShowFailed(minovikAd: MinovikAd?, minovikError: MinovikError?) {
            adapter.onAdError(minovikAd, minovikError)
        }

        override fun onSplashAdTick(minovikAd: MinovikAd?, millisUntilFinished: Long) {
            // The countdown tick passes millisUntilFinished on unchanged.
            adapter.onAdLoadedWithDuration(minovikAd?.sceneId, millisUntilFinished)
        }

        override fun onSplashAdDismissed(minovikAd: MinovikAd?) {
            adapter.onAdLoadStart(minovikAd?.sceneId)
        }

    }

    /**
     * Used by showSplashAd; applies the same six-decimal half-up rounding as the banner, native,
     * interstitial and rewarded revenue lambdas.
     */
    class RevenueAdapter : MinovikAdRevenueListener {

        override fun onAdRevenuePaid(ad: MinovikAd?) {
            ad?.let {
                val value = BigDecimal.valueOf(ad.revenue).setScale(6,
                        BigDecimal.ROUND_HALF_UP).toDouble()
                AdSdkFacade.logValue(value)
            }
        }

    }

}
