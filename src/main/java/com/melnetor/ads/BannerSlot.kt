/*
 * Wraps one banner placement of the ad SDK as a small state machine (idle, loading, showable) that
 * keeps the fetched banner view and forwards SDK callbacks to one registered listener. A caller
 * registers a listener (optionally with an activity), calls load, and on the listener's
 * onBannerAdLoaded calls render to attach the view to a container. A failed load or destroy
 * returns the slot to idle. Auto-update is switched on only while a listener is registered and the
 * bound activity is started. Unregister drops the listener and, if the view was rendered, starts a
 * fresh load.
 */
package com.melnetor.ads

import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.melnetor.AdInitializer
import com.melnetor.selfie.AppConfig
import com.minovik.sdk.MinovikAd
import com.minovik.sdk.ad.banner.AdSize
import com.minovik.sdk.ad.banner.BannerAd
import com.minovik.sdk.ad.banner.BannerAdListener
import com.minovik.sdk.utils.MinovikError
import com.cydelor.common.utils.LogUtils
import com.cydelor.iaa.sdk.AdSdkFacade
import java.math.BigDecimal

/**
 * [BannerAd] 的代理: 拦截并代理 lifecycle/listener 等事件.
 *
 * @param slotId 广告位 ID
 */
internal class BannerSlot(val slotId: String) :
    LifecycleObserver {

    /**
     * Only compared for equality against the STATE_ constants; load moves it to loading, the SDK
     * loaded callback to showable, and destroy back to idle.
     */
    private var state = STATE_IDLE
    /**
     * Filled only when a listener exists at load time, so a load finished with no listener leaves
     * this null until load is called again while showable.
     */
    private var adView: View? = null
    /**
     * Counts render calls since the last destroy; unregister reloads only when this is above zero.
     */
    private var renderCount = 0

    private var rendered = false
    private var listener: BannerAdListener? = null
    private var activity: FragmentActivity? = null

    init {
        bind()
    }

    /**
     * Hands the SDK this slot's revenue listener, size and listener; again at each new load, since
     * what was handed before the SDK started, or before a scene sharing the placement set its own
     * listener, no longer reaches the placement.
     */
    private fun bind() {
        BannerAd.setRevenueListener(slotId) { ad ->
            if (ad != null) {
                // Revenue is rounded half-up to six decimals before logging, e.g. 0.00123456789
                // becomes 0.001235.
                AdSdkFacade.logValue(ad.revenue.toBigDecimal().setScale(6, BigDecimal.ROUND_HALF_UP).toDouble())
            }
        }
        // Only the main banner slot uses the standard banner size; every other slot id gets a
        // medium rectangle.
        val adSize = if (TextUtils.equals(slotId, AdSlotIds.bannerSlotId())) {
            AdSize.BANNER
        } else {
            AdSize.MEDIUM_RECTANGLE
        }
        BannerAd.setAdSize(slotId, adSize)
        BannerAd.setListener(
            slotId,
            object : BannerAdListener {
                override fun onBannerAdLoaded(ad: MinovikAd?) {
                    LogUtils.d(TAG, "onBannerAdLoaded: ${ad?.placement}")
                    // The loaded callback alone does not make the slot showable; isReady must also
                    // confirm it, else the state stays loading.
                    if (BannerAd.isReady(slotId)) {
                        state = STATE_SHOWABLE
                        listener?.let {
                            adView = BannerAd.getBannerAd(slotId)
                            it.onBannerAdLoaded(ad)
                        }
                    } else {
                        Log.e(TAG, "ad $slotId should ready, but something unexpected occurred!")
                    }
                }

                override fun onBannerAdImpression(ad: MinovikAd?) {
                    LogUtils.d(TAG, "onBannerAdImpression: ${ad?.placement}")
                    AdSdkFacade.stop()
                    ad?.let {
                        AdSdkFacade.logRevenue("Banner", it.revenue.toBigDecimal())
                    }
                    listener?.onBannerAdImpression(ad)
                }

                override fun onBannerAdClicked(ad: MinovikAd?) {
                    LogUtils.d(TAG, "onBannerAdClicked: ${ad?.placement}")
                    listener?.onBannerAdClicked(ad)
                }

                override fun onBannerAdLoadFailed(placementId: String?, error: MinovikError?) {
                    LogUtils.d(TAG, "onBannerAdLoadFailed: $placementId=$error")
                    // Resetting to idle first lets the listener's own reaction call load and start
                    // a new request.
                    destroy()
                    listener?.onBannerAdLoadFailed(placementId, error)
                }
            })
    }

    fun registerListener(bannerListener: BannerAdListener?) {
        register(bannerListener, null)
    }

    fun register(bannerListener: BannerAdListener?, act: FragmentActivity?) {
        LogUtils.d(TAG, "ad $slotId register listener: ${bannerListener != null}")
        if (bannerListener != null) {
            // A slot that became showable with no listener and whose ad has since expired is
            // reset, so the next load requests a new ad instead of reusing a stale one.
            if (this.listener == null && state == STATE_SHOWABLE && !BannerAd.isReady(slotId)) {
                LogUtils.d(TAG, "ad $slotId out date, destroy it!")
                destroy()
            }
        }
        this.listener = bannerListener
        if (this.listener != null) {
            BannerAd.setAutoUpdate(slotId, true)
        }

        // Ties auto-update to this activity's start and stop through the observer methods below.
        act?.lifecycle?.addObserver(this)
        this.activity = act
    }

    /**
     * Returns true only when the slot is showable and holds a view; onRendered runs after the view
     * is added.
     */
    fun render(parent: ViewGroup?, onRendered: (() -> Unit)?): Boolean {
        LogUtils.d(TAG, "ad $slotId render, currentState : $state")
        if (isReadyToRender()) {
            rendered = false
            renderCount++
            adView?.let {
                val oldParent = it.parent as? ViewGroup
                // A view can have only one parent, so it is detached from any earlier container
                // before being added here.
                oldParent?.removeView(it)
                rendered = true
                parent?.addView(it, createLayoutParams())
                onRendered?.invoke()
            }
            return rendered
        }
        return false
    }

    fun unregister() {
        LogUtils.d(TAG, "ad $slotId unregister")
        activity?.lifecycle?.removeObserver(this)
        activity = null

        if (this.listener != null) {
            BannerAd.setAutoUpdate(slotId, false)
        }
        this.listener = null

        // Reload happens only for a view that was actually rendered; an unrendered ready ad is
        // kept for the next registrant.
        adView?.let {
            if (renderCount > 0) {
                destroy()
                load()
            }
        }
    }

    fun isLoading(): Boolean {
        return state == STATE_LOADING
    }

    fun isReadyToRender(): Boolean {
        return state == STATE_SHOWABLE && adView != null
    }

    /**
     * Returns silently before the SDK is initialized, for VIP users, and for the main banner slot
     * until inner ads are loaded; a load already running is left alone.
     */
    fun load() {
        if (!AdInitializer.isInitialized()) {
            LogUtils.d(TAG, "to Load, but sdk has not initial! ")
            return
        }

        if (AppConfig.getInstance().isVip) {
            return
        }

        if (TextUtils.equals(AdSlotIds.bannerSlotId(), slotId) && !AdInitializer.isInnerAdsLoaded()) {
            LogUtils.d(TAG, "$slotId to load, but 5s delay not finished!")
            return
        }
        LogUtils.d(TAG, "ad $slotId load, currentState : $state")
        when (state) {
            STATE_IDLE -> {
                state = STATE_LOADING
                bind()
                BannerAd.loadAd(slotId)
            }

            STATE_SHOWABLE -> {
                // A showable slot whose ad expired is reset and reloaded; a still-ready one hands
                // the cached view to the listener with a null ad.
                if (!BannerAd.isReady(slotId)) {
                    destroy()
                    LogUtils.d(TAG, "ad $slotId out date, re-load!")
                    bind()
                    BannerAd.loadAd(slotId)
                } else {
                    listener?.let {
                        adView = BannerAd.getBannerAd(slotId)
                        it.onBannerAdLoaded(null)
                    }
                }
            }

            else -> {}
        }
    }

    private fun destroy() {
        LogUtils.d(TAG, "ad $slotId destroy")
        adView = null
        state = STATE_IDLE
        renderCount = 0
        rendered = false
    }

    private fun createLayoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER
            leftMargin = 0
            topMargin = 0
            rightMargin = 0
            bottomMargin = 0
        }
    }

    /**
     * Resumes auto-update when the bound activity starts, but only while a listener is registered.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        LogUtils.d(TAG, "ad $slotId onStart: ${listener != null}")
        if (listener != null) {
            BannerAd.setAutoUpdate(slotId, true)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        LogUtils.d(TAG, "ad $slotId onStop: ${listener != null}")
        if (listener != null) {
            BannerAd.setAutoUpdate(slotId, false)
        }
    }

    companion object {
        private const val TAG = "BannerSlot"

        // 广告位状态
        private const val STATE_IDLE = 1
        private const val STATE_LOADING = 2
        private const val STATE_SHOWABLE = 4
    }
}
