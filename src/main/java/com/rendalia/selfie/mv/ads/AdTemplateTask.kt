package com.rendalia.selfie.mv.ads

import android.app.Activity
import com.melnetor.ads.minovik.MinovikAdAdapter
import com.melnetor.ads.scene.AdFacade
import com.minovik.sdk.MinovikAd

/**
 * The ad a template asks for before its work goes on: a free template shows an interstitial
 * (type 1) and goes on when it closes, or at once when none is ready; a paid one shows a rewarded
 * ad (type 2) and reports onResult(true) only when the reward was earned, else onResult(false).
 */
class AdTemplateTask(private val activity: Activity, private val interstitialScene: String, private val rewardedScene: String) {

    interface AdListener {
        fun isTemplateFree(): Boolean
        fun onNext()
        fun onResult(lock: Boolean)
        fun onAdShow(type: Int)
    }

    private var listener: AdListener? = null
    private var rewarded = false
    var isShowing = false
        private set

    private val interstitialAdapter = object : MinovikAdAdapter() {
        override fun onAdClosed(ad: MinovikAd?) {
            isShowing = false
            listener?.onNext()
        }
    }

    private val rewardedAdapter = object : MinovikAdAdapter() {
        override fun onAdRewarded(ad: MinovikAd?) {
            rewarded = true
        }

        override fun onAdClosed(ad: MinovikAd?) {
            isShowing = false
            listener?.onResult(rewarded)
        }
    }

    val isReady: Boolean
        get() = if (listener?.isTemplateFree() == true) AdFacade.isInterstitialReady(interstitialScene)
        else AdFacade.hasRewarded(rewardedScene)

    fun setListener(listener: AdListener?) {
        this.listener = listener
        AdFacade.loadInterstitial(interstitialScene, listener?.let { interstitialAdapter })
        AdFacade.loadRewarded(rewardedScene, listener?.let { rewardedAdapter })
    }

    fun show() {
        val listener = listener ?: return
        if (listener.isTemplateFree()) {
            if (AdFacade.showInterstitial(interstitialScene)) {
                isShowing = true
                listener.onAdShow(1)
            } else {
                listener.onNext()
            }
        } else {
            rewarded = false
            if (AdFacade.showRewarded(activity, rewardedScene)) {
                isShowing = true
                listener.onAdShow(2)
            } else {
                listener.onResult(false)
            }
        }
    }

    /** An ad shown as its own screen is over once that screen's result comes back. */
    fun onActivityResult(@Suppress("UNUSED_PARAMETER") resultCode: Int) {
        isShowing = false
    }
}
