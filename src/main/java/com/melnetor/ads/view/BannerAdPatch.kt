/*
 * A CardView that shows a placeholder until the MREC ad for scene "32" loads through AdFacade,
 * then moves the ad view into its own container and reveals it. On high-end devices the reveal is
 * a slide-up animation; on other devices it is an instant swap. Events reach the optional Callback
 * given to setUp, which must be set before loadAd for the load events to arrive. loadAd resets the
 * view to the placeholder each time it is called, and release hands the scene back to AdFacade.
 */
package com.melnetor.ads.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import com.melnetor.ads.minovik.MinovikAdAdapter
import com.melnetor.ads.scene.AdFacade
import com.melnetor.analytics.StatHelper
import com.melnetor.common.R
import com.melnetor.selfie.AppConfig
import com.minovik.sdk.MinovikAd
import com.minovik.sdk.utils.MinovikError
import com.cydelor.common.utils.Logger

class BannerAdPatch : CardView {

    companion object {
        private const val TAG = "NativeAdPatch"
    }

    private var callback: Callback? = null

    private val emptyView: View
    private val rootView: ViewGroup

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs for every constructor; the !! lookups throw if the inflated layout lacks either ID.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.native_ad_patch, this, true)
        emptyView = findViewById<View>(R.id.layout_ad_empty)!!
        emptyView.setOnClickListener  {
            onEmptyClick(it)
        }
        rootView = findViewById<ViewGroup>(R.id.ll_adrootview)!!
    }

    /**
     * The placeholder click only reports onAdStarted, and it does so only until animateReveal
     * removes the click listener.
     */
    private fun onEmptyClick(view: View) {
        if(callback != null) {
            callback?.onAdStarted()
        }
    }

    fun setUp(callback: Callback?) {
        this.callback = callback
    }

    fun loadAd() {
        // Each call first returns to the placeholder state; VIP users return right after this, so
        // they keep seeing the placeholder.
        emptyView.setVisibility(VISIBLE)
        rootView.visibility = GONE

        Logger.log(TAG, "Load or reload Native Ad...")
        if(AppConfig.getInstance().isVip) {
            return
        }
        AdFacade.isBannerReady("32")
        AdFacade.loadBanner("32", object : MinovikAdAdapter() {
            override fun onAdEvent(ad: MinovikAd?, sceneId: String?) {
                super.onAdEvent(ad, sceneId)
                // onAdLoaded reaches the callback before the VIP and null-view checks, so it fires
                // even when no ad view is attached.
                callback?.onAdLoaded()
                if(AppConfig.getInstance().isVip) {
                    return
                }
                val adView = AdFacade.getBannerView("32")
                if(null != adView) {
                    val layoutParam = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    layoutParam.gravity = Gravity.CENTER
                    layoutParam.leftMargin = 0
                    layoutParam.topMargin = 0
                    layoutParam.rightMargin = 0
                    layoutParam.bottomMargin = 0
                    // Clears any ad from an earlier load before adding the new one.
                    rootView.removeAllViews()
                    val parent = adView.parent
                    // A View can have only one parent, and addView throws IllegalStateException if
                    // it still has one, so the ad view is detached first.
                    if (null != parent && parent is ViewGroup) {
                        parent.removeView(adView)
                    }
                    rootView.addView(adView, layoutParam)
                    animateReveal()
                }
            }

            override fun onAdLoadFailed(sceneId: String?, minovikError: MinovikError?) {
                super.onAdLoadFailed(sceneId, minovikError)
                callback?.onAdFailed(minovikError)
            }

            override fun onAdDismissed(ad: MinovikAd?) {
                super.onAdDismissed(ad)
                callback?.onAdClicked()
            }

            override fun onAdShown(ad: MinovikAd?) {
                // When this patch is not VISIBLE, the super call and the show stat are both
                // skipped.
                if (visibility != VISIBLE) return
                super.onAdShown(ad)
                StatHelper.onEvent(context, "ad_save_banner_show")
            }
        })
    }

    fun release() {
        // Hands teardown to AdFacade, which for non-VIP users also starts a new load for scene
        // "32".
        AdFacade.releaseBanner("32")
    }

    private fun animateReveal() {
        // The callback's onAdHidden fires when the ad is revealed, before the placeholder is
        // hidden.
        callback?.onAdHidden()

        emptyView.setOnClickListener(null)
        rootView.visibility = VISIBLE

        if (!AppConfig.getInstance().isHighEndDevice(context)) {
            // INVISIBLE rather than GONE keeps the placeholder's layout space.
            emptyView.visibility = INVISIBLE
        } else {
            // The Y offset animates from 1.0 to 0.0 of the container's own height, so the ad
            // slides up from one full height below into place over 800 ms; the placeholder is
            // hidden only once the slide ends.
            val animation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f
            )
            animation.duration = 800L
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    emptyView.visibility = INVISIBLE
                }
            })
            rootView.startAnimation(animation)
        }
    }

    /**
     * A no-op Callback, so subclasses can override only the events they need.
     */
    open class EmptyCallback : Callback {
        override fun onAdStarted() {}

        override fun onAdFailed(minovikError: MinovikError?) {}
        override fun onAdLoaded() {}

        override fun onAdHidden() {}
        override fun onAdClicked() {}
    }

    interface Callback {
        fun onAdStarted()
        fun onAdFailed(minovikError: MinovikError?)
        fun onAdLoaded()
        fun onAdHidden()
        fun onAdClicked()
    }
}
