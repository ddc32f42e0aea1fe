/*
 * Shows a full-screen dialog that fakes loading progress with a ring and a percent label, and the
 * back key cannot cancel it. Once show adds it, onViewCreated starts a 3 s animation from 0 to 99
 * and a 15 s timer on a shared MainScope. The owner calls finishLoading, which stops both, sets
 * the ring to 100 and after 150 ms reports onLoaded and dismisses. If finishLoading is never
 * called, the timer shows a network-error toast and dismisses instead, and any dismissal reaches
 * onDismiss, which reports onDismissed.
 */
package com.melnetor.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.melnetor.common.R
import com.melnetor.util.DisplaySize
import com.melnetor.util.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 伪进度加载弹窗
 * - 全屏
 * - 圆环进度 + 中间百分比
 * - 关闭按钮
 * - 通过 startProgressAnimation -> finishLoading 模拟加载进度
 */
class AlbumLoadingDialog : DialogFragment() {

    companion object {
        /**
         * 加载状态监听
         */
        interface LoadingListener {
            /**
             * Invoked by finishLoading when its 100% animation ends, just before the dialog
             * dismisses itself.
             */
            fun onLoaded()
            /**
             * Invoked from onDismiss, so it also follows onLoaded, the close button and the
             * timeout path.
             */
            fun onDismissed()
        }
    }

    /**
     * Holds the timeout job; finishLoading and onDestroyView cancel it, and a cancelled scope does
     * not run later launches.
     */
    private val scope = MainScope()
    var listener: LoadingListener? = null

    private var progressBar: CircleProgressBar? = null
    private var percentText: TextView? = null
    private var animator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.normalDialogStyle)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sizes the dialog window to the whole display and blocks back-key cancelling, so the
        // dialog must already exist at this point.
        applyWindowSize()
    }

    private fun applyWindowSize() {
        dialog?.window?.apply {
            attributes = attributes.apply {
                width = DisplaySize.getWidth()
                height = DisplaySize.getHeight()
            }
        }

        dialog?.setCancelable(false)//退 出不可以关闭
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.album_loading, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.iv_close)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        progressBar = view.findViewById(R.id.pb)
        percentText = view.findViewById(R.id.tv_percent)

        // 超时 15s，如果没有完成，提示网络错误并自动关闭
        scope.launch(Dispatchers.IO) {
            // The inner delay (20 s) is longer than the limit (15 s), so this block always times
            // out after 15 s, and the toast and dismiss below run unless finishLoading or
            // onDestroyView cancels the scope first.
            withTimeoutOrNull(timeMillis = 15000L) {
                delay(20000)
            }
            withContext(Dispatchers.Main) {
                ToastUtils.showShortRes(requireContext(), R.string.common_network_error)
                dismissAllowingStateLoss()
            }
        }


        startProgressAnimation()
    }

    fun show(manager: FragmentManager) {
        manager.beginTransaction().add(this, "AlbumLoadingDialog").commitAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismissed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        scope.cancel()
        // Stops the 0 to 99 animation so its listener no longer writes into views that are being
        // torn down.
        animator?.cancel()
    }

    private fun startProgressAnimation() {
        // 从 0 缓慢跑到 99，给一个“正在加载”的感觉
        animator = ValueAnimator.ofInt(0, 99).apply {
            duration = 3000L
            addUpdateListener {
                val value = it.animatedValue as Int
                progressBar?.setProgress(value)
                percentText?.text = "$value%"
            }
            start()
        }
    }

    /**
     * 加载完成后，快速将进度推到 100%，再回调 onLoaded + 关闭弹窗
     */
    fun finishLoading() {
        // Stops the 15 s timer so it cannot show the error toast or dismiss after a successful
        // load.
        scope.cancel()
        animator?.cancel()

        // Both ends are 100, so each update writes 100%; the 150 ms duration only delays
        // onAnimationEnd, which performs the callback and the dismissal.
        animator = ValueAnimator.ofInt(100, 100).apply {
            duration = 150L
            addUpdateListener {
                val value = it.animatedValue as Int
                progressBar?.setProgress(value)
                percentText?.text = "$value%"
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    listener?.onLoaded()
                    dismissAllowingStateLoss()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }
}
