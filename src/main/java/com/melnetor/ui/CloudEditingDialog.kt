/*
 * Shows a full-screen, non-cancelable waiting dialog with a spinning progress bar and a percent
 * label that climbs from 0 to 99 over three seconds. The caller opens it with showDialog and ends
 * the wait with finishWithAnimation, which reports onFinished. The close button or a 15-second
 * timer instead report onCancelled to the Listener and onDismiss to the DismissListener. A
 * MainScope coroutine runs the timer and a ValueAnimator drives the label, and both are cancelled
 * when the view is destroyed.
 */
package com.melnetor.ui

import android.animation.ValueAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.melnetor.common.R
import com.melnetor.selfie.CutoutLayoutHelper
import com.melnetor.util.ToastUtils
import com.melnetor.util.cutout.StatusBarHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * from picks the layout in onCreateView: "AI_OVERLY" selects the overlay layout, and any other
 * value selects the threedi layout.
 */
class CloudEditingDialog(
    private val from: String = ""
) : DialogFragment() {

    companion object

    interface DismissListener {
        fun onDismiss()
    }

    var listener: DismissListener? = null
        private set

    /** What a style screen hears: the wait ran to its end, or the user closed it or it timed out. */
    interface Listener {
        fun onFinished()
        fun onCancelled()
    }

    /**
     * Receives onFinished only from finishWithAnimation, and onCancelled from the close button or
     * the timeout; while it is null nobody is told.
     */
    private var stateListener: Listener? = null

    fun setListener(listener: Listener?) {
        stateListener = listener
    }

    fun showDialog(manager: FragmentManager) {
        // The isAdded check keeps a second call from adding the same fragment again while it is
        // already showing.
        if (!isAdded) show(manager, "CloudEditingDialog")
    }

    /** The percent runs to 100, then the dialog closes and the listener hears it finished. */
    fun finishWithAnimation() {
        // Cancelling first keeps a pending animator update from overwriting "100%" with a lower
        // value.
        animator?.cancel()
        percentText?.text = "100%"
        stateListener?.onFinished()
        // Allowing state loss lets this run after the host has saved its state without throwing.
        dismissAllowingStateLoss()
    }

    private var progressBar: ProgressBar? = null
    private var percentText: TextView? = null
    
    private val scope: CoroutineScope = MainScope()
    private var animator : ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.normalDialogStyle) 
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                val params = window.attributes
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.MATCH_PARENT
                window.attributes = params
                
                // The window stays non-focusable until it is shown, and the show listener below
                // clears the flag, so the dialog only takes focus after these system UI flags are
                // applied.
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )
                // Hides the status and navigation bars and lays content out behind them;
                // IMMERSIVE_STICKY lets a swipe reveal the bars briefly without clearing these
                // flags.
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )

                if (CutoutLayoutHelper.isCutout()) {
                    StatusBarHelper.getInstance().adaptCutout(window)
                }

                if (com.melnetor.gallery.util.Utils.isRtlLayout()) {
                    window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
                }
            }
        }
        
        // Back presses and outside touches do not close the dialog.
        dialog?.setCancelable(false)
        dialog?.setOnShowListener {
            this.dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val isOverly = TextUtils.equals(from, "AI_OVERLY")
        val layoutId = if (isOverly) R.layout.ai_overly_editing else R.layout.threedi_editing
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.iv_close)?.setOnClickListener {
            listener?.onDismiss()
            stateListener?.onCancelled()
            dismissAllowingStateLoss()
        }

        progressBar = view.findViewById(R.id.pb)
        percentText = view.findViewById(R.id.tv_percent)

        // Timeout logic: show a network error once the wait has elapsed
        scope.launch(Dispatchers.IO) {
            // The 20-second delay outlasts the 15-second limit, so this returns null after 15
            // seconds and the error path below runs unless the scope is cancelled first.
            withTimeoutOrNull(15 * 1000L) {
                delay(20 * 1000L)
            }
            withContext(Dispatchers.Main) {
                ToastUtils.showShortRes(requireContext(), R.string.common_network_error)
                listener?.onDismiss()
                stateListener?.onCancelled()
                dismissAllowingStateLoss()
            }
        }
        
        progressBar?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.threedi_editing_rotate))
        
        startProgressAnimation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the scope here stops a pending timeout from showing the toast or calling
        // listeners after the view is gone.
        scope.cancel()
        animator?.cancel()
    }

    private fun startProgressAnimation() {
        // Runs from 0 to 99 in three seconds, averaging 33 percent per second, then holds at 99%
        // until finishWithAnimation shows 100%.
        animator = ValueAnimator.ofInt(0, 99).apply {
            duration = 3000L
            addUpdateListener {
                val value = it.animatedValue as Int
                percentText?.text = "$value%"
            }
            start()
        }
    }
}
