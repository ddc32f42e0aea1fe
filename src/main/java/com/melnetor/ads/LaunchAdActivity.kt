/*
 * Full-screen activity that shows a native ad at app launch or on return from the background, with
 * the launch type passed as an intent extra. When no native ad is ready it shows a placeholder,
 * asks AdManager to load one and waits one second, then finishes unless a loaded ad arrives first.
 * Showing the ad reports shown events, and destroying the activity tells AdManager the ad was
 * closed.
 */
package com.melnetor.ads

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.melnetor.common.R
import com.melnetor.analytics.StatHelper as EventTracker
import com.melnetor.selfie.AppConfig as SelfieAppState
import com.cydelor.common.utils.LogUtils

class LaunchAdActivity : FragmentActivity() {
    private lateinit var mType: String

    companion object {
        fun launchForResult(context: Activity, requestCode: Int) {
            context.startActivityForResult(Intent(context, LaunchAdActivity::class.java).apply {
                putExtra("launch_type", "launch")
            }, requestCode)
            // Zero animations make the ad screen appear with no transition.
            context.overridePendingTransition(0, 0)
        }

        fun launchBackfront(context: Activity) {
            context.startActivity(Intent(context, LaunchAdActivity::class.java).apply {
                putExtra("launch_type", "backfront")
            })
            context.overridePendingTransition(0, 0)
        }
    }

    override fun finish() {
        // Every finish reports RESULT_OK, whether from the timeout, the return button or a shown
        // ad.
        setResult(Activity.RESULT_OK)
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        AdManager.onAdClosed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fullscreen flag is set before super.onCreate so the window starts without a status
        // bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch_ad)

        // A missing extra becomes the string "null", which matches neither type, so the shown
        // event later falls to ad_backfront_show.
        mType = intent.getStringExtra("launch_type").toString()
        SelfieAppState.getInstance().appContext = applicationContext
        startAdFlow()
    }

    private fun startAdFlow() {
        if (mType == "backfront") {
            EventTracker.onEvent(applicationContext,"bakfront_show")
        }

        if(!AdManager.isNativeAdReady()) {
            val vsPlaceholder = findViewById<ViewStub>(R.id.launch_default_placeholder)!!
            vsPlaceholder.inflate()
            //等待NativeAd加载, 若失败则直接finish
            val handler = Handler(Looper.getMainLooper())
            // On timeout the load listener is cleared first so a late ad cannot inflate into a
            // finishing activity.
            val runnableTimeOut = Runnable {
                LogUtils.d("LaunchAdActivity", "==== to finish! ====")
                AdManager.setOnLoadListener(null)
                finish()
            }
            handler.postDelayed(runnableTimeOut, 1000)

            // loadAd starts a load when none is running; the listener is set for the load under
            // way, so an ad arriving within the second replaces the placeholder.
            AdManager.loadAd()
            // If loadAd started no load, no listener is set and only the timeout ends the screen.
            if (AdManager.isAdLoading()) {
                AdManager.setOnLoadListener {loaded ->
                    LogUtils.d("LaunchAdActivity", "==== NativeAd loaded ====")
                    // A failed load or a closed activity skips the swap, leaving the timeout to
                    // finish; the listener clears itself either way.
                    if (loaded && !isFinishing && !isDestroyed) {
                        handler.removeCallbacks(runnableTimeOut)
                        //移除默认启动视图
                        findViewById<View>(R.id.launch_default)?.let {
                            (it.parent as ViewGroup).removeView(it)
                        }
                        inflateNativeAdView()
                    }
                    AdManager.setOnLoadListener(null)
                }
            }
        } else {
            inflateNativeAdView()
        }
    }

    private fun inflateNativeAdView() {
        LogUtils.d("LaunchAdActivity", "==== inflateNativeAdView ====")
        //加载ViewStub
        val vs = findViewById<ViewStub>(R.id.launch_ad)
        // An inflated ViewStub leaves the hierarchy, so a second call finds nothing and returns
        // without inflating twice.
        vs?.inflate() ?: return
        //返回按钮
        findViewById<View>(R.id.btn_return)!!.setOnClickListener {
            AdManager.setOnLoadListener(null)
            finish()
        }
        //显示广告并通知统计
        val adRoot = findViewById<FrameLayout>(R.id.layout_ad_container)
        AdManager.showAd(adRoot) {
            AdManager.onAdShown()
            EventTracker.onEvent(applicationContext,"ad_show")
            // Only the launch type logs ad_launch_show; any other value, including "null", logs
            // ad_backfront_show.
            EventTracker.onEvent(applicationContext, if(mType == "launch") "ad_launch_show" else "ad_backfront_show")
        }
    }
}
