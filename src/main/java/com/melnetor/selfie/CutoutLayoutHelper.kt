/*
 * Pushes an activity's content below a display cutout when the device reports one. Each entry
 * point asks CutoutManager whether cutout mode is supported, enables it and applies the window
 * style. It then waits for getCutoutInfo to report the top cutout rectangle. The callback gives
 * the root view a top margin equal to that rectangle's height and repaints the root's parent so
 * the exposed strip is filled. The last callback to run sets the shared cutoutDetected flag that
 * isCutout() reads.
 */
package com.melnetor.selfie

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import com.melnetor.common.R
import com.melnetor.util.cutout.CutoutManager
import com.melnetor.util.ActivityUtil
import com.cydelor.common.utils.Logger

object CutoutLayoutHelper {
    /**
     * Shared by all activities; it reads false until a getCutoutInfo callback has run, and each
     * later callback overwrites it.
     */
    private var cutoutDetected = false

    fun isCutout(): Boolean = cutoutDetected

    fun applyCutoutLayoutDefault(target: Activity) {
        applyCutoutLayout(target)
    }

    fun applyCutoutLayoutToView(target: Activity, view: View) {
        applyCutoutLayout(target, view)
    }

    fun applyCutoutLayout(
        target: Activity,
        view: View? = null,
        hideViewColor: Boolean = true,
        listener: CutoutManager.CutoutResultListener? = null
    ) {
        // When cutout mode is unsupported, nothing changes except the window flag added at the
        // end.
        if (CutoutManager.getInstance().isCutoutSupported(target)) {
            CutoutManager.getInstance().enableCutoutMode(target)
            ActivityUtil.applyWindowStyle(target)
            CutoutManager.getInstance().getCutoutInfo(target) { isCutout: Boolean, topRect: Rect?, bottomRect: Rect? ->
                Logger.log("CutoutResult", "isCutout = $isCutout, topRect = $topRect");
                // A cutout only counts when a top rectangle came back, so isCutout true with a
                // null topRect still leaves the flag false.
                cutoutDetected = isCutout && null != topRect
                // The activity may have closed before the callback runs, so its views are left
                // alone once it is finishing or destroyed.
                if (null != topRect && cutoutDetected && !target.isFinishing && !target.isDestroyed) {
                    var setRoot = view
                    // Without an explicit view, the view with id activity_root is used; if there
                    // is none, only the listener is notified.
                    if (setRoot == null) {
                        setRoot = target.findViewById(R.id.activity_root);
                    }
                    if (setRoot != null) {
                        // The parent takes the root's own background, or white if it has none, so
                        // the strip uncovered by the margin matches the content.
                        if (hideViewColor) {
                            val parent = setRoot.parent as? View
                            parent?.let {
                                it.setBackground(
                                    setRoot.background ?: ColorDrawable(
                                        setRoot.getResources().getColor(R.color.white)
                                    )
                                )
                            }
                        }
                        // Throws ClassCastException if the root's params are not
                        // MarginLayoutParams; assigning the params back below makes the view lay
                        // out again with the new margin.
                        val lp = setRoot.layoutParams as ViewGroup.MarginLayoutParams
                        // Example: a top cutout 96 px tall gives a topMargin of 96, replacing any
                        // margin from the layout XML.
                        lp.topMargin = topRect.height()
                        setRoot.layoutParams = lp
                    }
                    // The listener is called only when a top cutout was found and the activity is
                    // still alive; otherwise it never hears a result.
                    if (null != listener) {
                        listener.onCutoutResult(isCutout, topRect, bottomRect)
                    }
                }
            }

        }
        // Runs on every call, whether or not cutouts are supported.
        target.getWindow().addFlags(1024)
    }

    /*
        * 全面屏适配，指定背景色，刘海区域使用背景色覆盖
        * */
    fun applyCutoutLayoutWithDefaultBackground(target: Activity) {
        applyCutoutLayoutWithBackground(target)
    }

    /**
     * Follows the same flow as applyCutoutLayout, but paints the parent with the given drawable or
     * the selfie_color_FBFBFB resource instead of the root's background, and also sets a bottom
     * margin.
     */
    fun applyCutoutLayoutWithBackground(
        target: Activity,
        view: View? = null,
        hideViewColor: Boolean = true,
        listener: CutoutManager.CutoutResultListener? = null,
        drawable: ColorDrawable? = null
    ) {
        if (CutoutManager.getInstance().isCutoutSupported(target)) {
            CutoutManager.getInstance().enableCutoutMode(target)
            ActivityUtil.applyWindowStyle(target)
            CutoutManager.getInstance().getCutoutInfo(target) { isCutout: Boolean, topRect: Rect?, bottomRect: Rect? ->
                Logger.log("CutoutResult", "isCutout = $isCutout, topRect = $topRect");
                cutoutDetected = isCutout && null != topRect
                if (null != topRect && cutoutDetected && !target.isFinishing && !target.isDestroyed) {
                    var setRoot = view
                    if (setRoot == null) {
                        setRoot = target.findViewById(R.id.activity_root);
                    }
                    if (setRoot != null) {
                        if (hideViewColor) {
                            val parent = setRoot.parent as? View
                            parent?.let {
                                it.setBackground(
                                    drawable ?: ColorDrawable(
                                        setRoot.getResources().getColor(R.color.selfie_color_FBFBFB)
                                    )
                                )
                            }
                        }
                        val lp = setRoot.layoutParams as ViewGroup.MarginLayoutParams
                        lp.topMargin = topRect.height()
                        // The bottom margin comes from the dp_24 dimension, converted to whole
                        // pixels for the current screen density.
                        lp.bottomMargin = setRoot.resources.getDimensionPixelOffset(R.dimen.dp_24)
                        setRoot.layoutParams = lp
                    }

                    if (null != listener) {
                        listener.onCutoutResult(isCutout, topRect, bottomRect)
                    }
                }
            }

        }
        target.getWindow().addFlags(1024)
    }
}
