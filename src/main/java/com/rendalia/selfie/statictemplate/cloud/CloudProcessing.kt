/*
 * Overlay view that stands over a cloud processing task. startProcess shows the processing panel
 * and the native ad, runs a timed progress animation, and fetches the result from the Provider in
 * an IO coroutine. If the returned path names an existing file, the bar jumps to 100% and
 * processSucceed receives the path after 500 ms. Otherwise a failure panel replaces the progress
 * and the ad. The close button, the back press and the failure panel's OK button either hide the
 * overlay and cancel the work, or hand off to Provider.close. Coroutines run in a MainScope, and
 * release cancels it when the view detaches.
 */
package com.rendalia.selfie.statictemplate.cloud

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.melnetor.ads.NativeAdPatch
import com.melnetor.analytics.AdEventReporter
import com.melnetor.analytics.EditEventReporter
import com.melnetor.util.AppHelper2
import com.melnetor.selfie.AppConfig
import com.melnetor.selfie.route.Router
import com.rendalia.selfie.statictemplate.R
import com.minovik.sdk.utils.MinovikError
import com.cydelor.common.utils.LogUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CloudProcessing(context: Context, private val processType: Int) :
    FrameLayout(context) {

    /**
     * Host callbacks; getResult is invoked on an IO dispatcher thread, not on the main thread.
     */
    interface Provider {
        fun getActivity(): Activity?
        fun getTopOffset(): Int

        /**
        点击了订阅或广告
         */
        fun onSubscribe()
        fun getResult(): CloudResult?
        fun close()
    }

    companion object {
        private const val TAG = "CloudProcessing"
        private const val PROCESS_SUCCEED_DURATION: Long = 500
    }

    /**
     * Once release cancels this scope, later launches start already cancelled, so startProcess
     * after a detach runs no result task.
     */
    private val coroutineScope = MainScope()
    var processSucceed: ((path: String) -> Unit)? = null
    var provider: Provider? = null
    private var closeIsClick = false

    /** True once the close button was tapped: the next page is not opened then. */
    fun getCloseIsClick(): Boolean = closeIsClick

    private var pendingJob: Job? = null
    private var processJob: Job? = null

    private val closeButton: View
    private var processingView: View? = null
    private var processFailureView: View? = null
    private var progressBar: ProgressBar
    private var progressIndicator: TextView

    /**
     * Read once at construction, so the layout choice does not follow later membership changes.
     */
    private val isVip: Boolean = AppConfig.getInstance().isVip

    private var adContainer: View? = null
    private var adPatch: NativeAdPatch? = null

    private var progressAnimator: ValueAnimator? = null

    init {
        LayoutInflater.from(context).inflate(
            if (isVip) {
                R.layout.td_crop_done_vip
            } else {
                R.layout.td_crop_done
            }, this
        )

        closeButton = findViewById<View>(R.id.iv_close)!!

        // While the failure panel shows, closing hands off to the provider; otherwise it only
        // hides the overlay and cancels the animation and the result job.
        closeButton.setOnClickListener {
            closeIsClick = true
            EditEventReporter.reportEvent(context.applicationContext, AdEventIds.Process.closeClick())
            if (processFailureView?.visibility == View.VISIBLE) {
                provider?.close()
            } else {
                hide()
                progressAnimator?.cancel()
                processJob?.cancel()
            }
        }
        processingView = findViewById(R.id.cl_crop_processing)
        progressBar = processingView!!.findViewById<ProgressBar>(R.id.progress_bar)!!
        progressIndicator = processingView!!.findViewById<TextView>(R.id.tv_processing_progress)!!
        processFailureView = findViewById(R.id.cl_crop_process_failure)
        processFailureView!!.findViewById<View>(R.id.tv_ok)!!.setOnClickListener {
            EditEventReporter.reportEvent(context.applicationContext, AdEventIds.Process.closeClick())
            provider?.close()
        }

        adPatch = findViewById(R.id.fl_crop_ad)
        adContainer = adPatch
        adPatch?.setUp(object : NativeAdPatch.EmptyNativeAdListener() {
            override fun onAdLoadFailed(error: MinovikError?) {
                // Native ad load events are reported only for process type 5.
                if (processType == 5) {
                    AdEventReporter.reportNativeError(AppHelper2.getInstance().context, "ad_3d_process", error)
                }
            }

            override fun onAdLoading() {
                if (processType == 5) {
                    AdEventReporter.reportNativeLoading(context.applicationContext, "ad_3d_process")
                }
            }

            override fun onAdClicked() {
                LogUtil.d("CloudProcessing", "3D Crop ad clicked")
                provider?.onSubscribe()
            }

            // On ad reset, routes to "subsribeact" with from=shop using the provider's activity,
            // then calls onSubscribe; with no provider nothing happens.
            override fun onAdReset() {
                provider?.apply {
                    Router.getInstance()
                        .build("subsribeact")
                        .putExtra("from", "shop")
                        .exec(getActivity())
                    onSubscribe()
                }
            }
        })
    }

    private fun completeProgress(path: String) {
        // With clicks disabled, the close button cannot cancel the work during the final 500 ms
        // before processSucceed fires.
        closeButton.isClickable = false
        progressAnimator?.cancel()
        // Both ends are 100, so the bar jumps to 100% and holds there; the animator acts as a 500
        // ms delay before onAnimationEnd passes the path on.
        progressAnimator = ValueAnimator.ofInt(100, 100).apply {
            duration = PROCESS_SUCCEED_DURATION
            addUpdateListener {
                val value = it.animatedValue as Int
                progressBar.progress = value
                progressIndicator.text = "${value}%"
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Android also calls onAnimationEnd after cancel(), so cancelling this
                    // animator still invokes processSucceed.
                    processSucceed?.invoke(path)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            start()
        }
    }

    private fun startFakeProgress() {
        // Returns early while an animator is started, so a repeated startProcess keeps the current
        // progress instead of restarting from 0.
        if (progressAnimator?.isStarted == true || progressAnimator?.isRunning == true) {
            return
        }
        // Rises from 0 to 99 over 5000 ms whatever the real task does; it stops at 99%, and only
        // completeProgress shows 100%.
        progressAnimator = ValueAnimator.ofInt(0, 99).apply {
            duration = 5000
            addUpdateListener {
                val value = it.animatedValue as Int
                progressBar.progress = value
                progressIndicator.text = "${value}%"
            }
            start()
        }
    }

    /**
     * True only while an animator runs, which covers the 0–99 climb and the 500 ms completion
     * hold, not the IO job itself.
     */
    val isProcessing: Boolean
        get() = progressAnimator?.isRunning == true

    fun startProcess(): Boolean {
        LogUtil.log(TAG, "Process...")
        // The ad is reloaded only when the overlay was GONE and the provider can supply an
        // activity; the first show relies on the load in onAttachedToWindow.
        if (adPatch != null && visibility == View.GONE && provider?.getActivity() != null) {
            LogUtil.log(TAG, "reload and show ad...")
            adPatch?.load()
        }
        EditEventReporter.reportEvent(context.applicationContext, AdEventIds.Process.show())
        visibility = View.VISIBLE
        processFailureView?.visibility = View.GONE
        processingView?.visibility = View.VISIBLE
        adPatch?.visibility = View.VISIBLE
        closeButton.isClickable = true
        closeButton.visibility = View.VISIBLE

        startFakeProgress()
        pendingJob?.cancel()
        pendingJob = null

        // Success needs a non-empty path that names an existing file; a null provider, a null
        // result or a missing file all lead to the failure panel, with the error from getError or
        // "unknown".
        processJob = coroutineScope.launch(Dispatchers.IO) {
            val result = provider?.getResult()
            val path = result?.path
            val taskSucceed = if (path.isNullOrEmpty()) {
                false
            } else {
                val resultFile = File(path)
                resultFile.exists()
            }
            LogUtil.log(TAG, "Cloud task active=${this.isActive}")
            // If the job was cancelled meanwhile, withContext throws CancellationException and
            // neither branch runs.
            withContext(Dispatchers.Main) {
                if (taskSucceed) {
                    completeProgress(path!!)
                } else {
                    val error = result?.error ?: "unknown"
                    EditEventReporter.reportEventMap(
                        context.applicationContext,
                        AdEventIds.Process.failed(),
                        hashMapOf("type" to error)
                    )
                    applyFailureState()
                }
            }
        }
        return true
    }

    /**
     * Only the failure panel stays visible; with the close button hidden, the OK button or a back
     * press must call Provider.close.
     */
    private fun applyFailureState() {
        progressAnimator?.cancel()
        processFailureView?.visibility = View.VISIBLE
        processingView?.visibility = View.INVISIBLE
        adPatch?.visibility = View.INVISIBLE
        closeButton.visibility = View.INVISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    /**
     * Returns true when it consumes the back press, either by cancelling an active job and hiding
     * the overlay or by closing through the provider while the failure panel shows; false lets the
     * host handle back.
     */
    fun onBackPressed(): Boolean {
        pendingJob?.let {
            if (it.isActive) {
                pendingJob?.cancel()
                pendingJob = null
                progressAnimator?.cancel()
                hide()
                return true
            }
        }
        processJob?.let {
            if (it.isActive) {
                processJob?.cancel()
                processJob = null
                progressAnimator?.cancel()
                hide()
                return true
            }
        }
        if (processFailureView?.visibility == View.VISIBLE) {
            provider?.close()
            return true
        }
        return false
    }

    /**
     * Cancelling the scope stops any result job; the ad patch is released only when adContainer is
     * non-null.
     */
    fun release() {
        coroutineScope.cancel()
        if (adContainer != null) {
            adPatch?.release()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtil.log(TAG, "Attach to window...")
        // A positive offset pushes the close button down by the offset plus dp_21, so an offset of
        // 60 px with dp_21 at 63 px gives a topMargin of 123; zero or a negative offset keeps the
        // layout margin.
        provider?.getTopOffset()?.let {
            if (it > 0) {
                closeButton.layoutParams =
                    (closeButton.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        topMargin = it + context.resources.getDimensionPixelOffset(R.dimen.dp_21)
                    }
            }
        }
        // Every attach loads the ad again.
        adPatch?.load()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtil.log(TAG, "Detach from window...")
        release()
    }
}
