package com.melnetor.ads

import android.view.ViewGroup
import com.minovik.sdk.MinovikAd
import com.minovik.sdk.MinovikSdk
import com.minovik.sdk.ad.nativead.NativeAd
import com.minovik.sdk.ad.nativead.NativeAdListener
import com.minovik.sdk.internal.layer.LayerInfo
import com.minovik.sdk.utils.MinovikError

/**
 * The full-screen native ad LaunchAdActivity shows, on the Minovik native scene "launch". Nothing
 * loads before the SDK has started.
 */
object AdManager {
    private const val SCENE = "launch"

    private var loading = false
    private var shown = false
    private var onLoad: ((Boolean) -> Unit)? = null

    private val listener = object : NativeAdListener {
        override fun onNativeAdLoaded(ad: MinovikAd?) = loaded(true)

        override fun onNativeAdLoadFailed(sceneId: String?, error: MinovikError?) = loaded(false)

        override fun onNativeAdImpression(ad: MinovikAd?) {}

        override fun onNativeAdClicked(ad: MinovikAd?) {}
    }

    private fun loaded(success: Boolean) {
        loading = false
        onLoad?.invoke(success)
    }

    fun isNativeAdReady(): Boolean = MinovikSdk.isInit() && NativeAd.isReady(SCENE)

    fun isAdLoading(): Boolean = loading

    /**
     * Told once whether the load running now brought an ad.
     */
    fun setOnLoadListener(listener: ((Boolean) -> Unit)?) {
        onLoad = listener
    }

    fun loadAd() {
        if (!MinovikSdk.isInit() || loading) return
        loading = true
        NativeAd.setListener(SCENE, listener)
        NativeAd.loadAd(SCENE)
    }

    /**
     * Puts the ready ad into the container; onShown runs once it is there.
     */
    fun showAd(container: ViewGroup?, onShown: () -> Unit) {
        if (container == null || !isNativeAdReady()) return
        val info = NativeAd.getNativeAd(SCENE) ?: return
        val view = if (info.isTemplateRender) {
            info.view
        } else {
            LayerInfo.createNativeAdView(container.context, info).also {
                NativeAd.registerNativeAdView(SCENE, it, info)
            }
        } ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        container.removeAllViews()
        container.addView(view)
        onShown()
    }

    /**
     * The unit stays showing until the screen gives the ad back (onAdClosed), which loads the next.
     */
    fun onAdShown() {
        shown = true
    }

    /**
     * The screen is done with the shown ad: it goes back to its network, and the next launch's ad
     * loads. A screen that showed the placeholder leaves the waiting ad for the next launch.
     */
    fun onAdClosed() {
        if (shown) {
            NativeAd.closeAd(SCENE)
            loadAd()
        }
        shown = false
    }
}
