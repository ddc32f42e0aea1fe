/*
 * A card view that shows a placeholder until the shared tertiary banner slot has an ad, then
 * reveals that ad with a slide-up animation. load() resets to the placeholder, registers this
 * view's banner listener with the slot and requests an ad. The loaded callback posts a runnable to
 * the main looper, which renders the slot's view into adRootView and starts the reveal. Tapping
 * the placeholder while no ad is visible reloads, and a host registered through setUp gets the
 * events translated into NativeAdListener calls. release() gives the slot back.
 */
package com.melnetor.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.cardview.widget.CardView
import com.melnetor.common.R
import com.melnetor.selfie.AppConfig
import com.minovik.sdk.MinovikAd
import com.minovik.sdk.ad.banner.BannerAdListener
import com.minovik.sdk.utils.MinovikError
import com.cydelor.common.utils.LogUtil

/**
 * 支持预加载广告的ViewPatch类
 */
class NativeAdPatch : CardView {
    interface NativeAdListener {
        fun onAdReset()
        fun onAdLoadFailed(error: MinovikError?)
        fun onAdLoading()
        fun onAdLoaded()
        fun onAdHidden()
        fun onAdClicked()
    }

    /**
     * A no-op base class, so a host overrides only the callbacks it needs.
     */
    open class EmptyNativeAdListener: NativeAdListener {

        override fun onAdLoaded() {}
        override fun onAdHidden() {}
        override fun onAdLoading() {}
        override fun onAdClicked() {}
        override fun onAdReset(){}
        override fun onAdLoadFailed(error: MinovikError?){}
    }


    /**
     * The placeholder; it stays clickable for reloads until the reveal starts.
     */
    private val emptyView: View
    /**
     * Holds the rendered banner view and stays GONE until an ad arrives.
     */
    private val adRootView: View

    private var listener: NativeAdListener? = null

    /**
     * All three constructors inflate with attachToRoot true, so the layout's views become children
     * of this card and findViewById can resolve them.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(
            R.layout.native_ad_patch, this,
            true
        )
        emptyView = findViewById<View>(R.id.layout_ad_empty)!!
        emptyView.setOnClickListener(EmptyClickListener())

        adRootView = findViewById<View>(R.id.ll_adrootview)!!
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(
            R.layout.native_ad_patch, this,
            true
        )
        emptyView = findViewById<View>(R.id.layout_ad_empty)!!
        emptyView.setOnClickListener(EmptyClickListener())

        adRootView = findViewById<View>(R.id.ll_adrootview)!!
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(
            R.layout.native_ad_patch, this,
            true
        )
        emptyView = findViewById<View>(R.id.layout_ad_empty)!!
        emptyView.setOnClickListener(EmptyClickListener())

        adRootView = findViewById<View>(R.id.ll_adrootview)!!
    }

    fun setUp(listener: NativeAdListener?) {
        this.listener = listener
    }

    /**
     * 定义外围容器的点击事件逻辑
     */
    inner class EmptyClickListener : OnClickListener {
        override fun onClick(v: View) {
            // Once the ad is visible, taps on the placeholder are ignored.
            if (adRootView.visibility == View.VISIBLE) return

            load()
        }
    }

    /*
     * 动画播放完毕，显示真正广告内容
     */
    private fun playRevealAnimation() {
        listener?.onAdHidden()

        // The reload listener is removed so the placeholder no longer triggers loads after the ad
        // is shown.
        emptyView.setOnClickListener(null)
        adRootView.visibility = View.VISIBLE
        // The view starts one own height below its place and slides to it; fromY 1 and toY 0 are
        // relative to self, so a 250 px tall view starts 250 px lower.
        val revealAnimation =
            TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                1f,
                Animation.RELATIVE_TO_SELF,
                0f
            )
        // The placeholder is made INVISIBLE only when the 800 ms slide ends, so it stays behind
        // the moving ad and keeps its layout space.
        revealAnimation.duration = 800
        revealAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                emptyView.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        adRootView.startAnimation(revealAnimation)
    }

    fun load() {
        // Every load returns to the placeholder state first, even if an ad was showing.
        emptyView.visibility = View.VISIBLE
        emptyView.setOnClickListener(EmptyClickListener())
        adRootView.visibility = View.GONE

        LogUtil.log("NativeAdPatch", "Load or reload Native Ad...")
        val config = AppConfig.getInstance()
        if(!config.isVip) {
            // onAdLoading fires only when a request is already in flight; a request started by the
            // load() below reports no loading event.
            if(BannerSlots.tertiaryBanner.isLoading()) {
                listener?.onAdLoading()
            }

            // The slot keeps one listener, so the patch that loaded last receives the events; with
            // no activity passed, auto update stays on until release().
            BannerSlots.tertiaryBanner.registerListener(bannerListener)
            // If the slot is already ready, onBannerAdLoaded arrives during this call with a null
            // adInfo, and the reveal is posted at once.
            BannerSlots.tertiaryBanner.load()
        }
    }

    /**
     * If the slot's view was rendered, the slot drops it and requests a new one for its next user.
     */
    fun release() {
        BannerSlots.tertiaryBanner.unregister()
    }

    private val bannerListener: BannerAdListener = object : SimpleBannerAdListener() {
        override fun onBannerAdLoaded(adInfo: MinovikAd?) {
            listener?.onAdLoaded()
            val config = AppConfig.getInstance()
            if (!config.isVip) {
                // VIP status is checked again at callback time, and the render is posted so it
                // runs on the main thread in a later message.
                revealHandler.post(RevealAdRunnable())
            } else {
                LogUtil.log("NativeAdPatch", "NativeAd loaded,but is vip now!")
            }
        }

        // The views are not reset, so the placeholder stays up and a tap retries.
        override fun onBannerAdLoadFailed(placement: String?, error: MinovikError?) {
            listener?.onAdLoadFailed(error)
        }

        override fun onBannerAdClicked(adInfo: MinovikAd?) {
            listener?.onAdClicked()
        }

        inner class RevealAdRunnable: Runnable {
            override fun run() {
                val slot = BannerSlots.tertiaryBanner
                // render() returns false and skips the animation if the slot is no longer ready
                // when the runnable runs; adRootView must be a ViewGroup in the layout.
                slot.render(adRootView as ViewGroup) {
                    playRevealAnimation()
                }
            }
        }
    }

    companion object


    /**
     * bannerListener uses this handler only when a load callback fires, so it may be declared
     * after that listener.
     */
    private val revealHandler = Handler(Looper.getMainLooper())

}
