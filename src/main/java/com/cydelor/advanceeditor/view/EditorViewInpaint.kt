/*
 * Runs an inpainting editor panel on top of the photo editor. Entering inpaint mode saves the
 * engine's current bitmap to a thumbnail path on the IO dispatcher, decodes a sampled copy and
 * shows it in an InpaintDecor overlay. A LayerComponent from ComponentFactory does the brush work,
 * and its listener wires the undo/redo buttons, loading indicator and inpaint view once
 * conditionReady fires. bitmapDeferred is the handoff between setBitmap and conditionReady, so
 * setBitmap must run before bindSeekBar sets up the component. Confirm copies the result back into
 * the edit engine, and release cancels the coroutine scope before tearing the component down.
 */
package com.cydelor.advanceeditor.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.melnetor.helper.ClickThrottle
import com.melnetor.ui.StrengthSeekBar
import com.cydelor.advanceditor.editbase.EditManager
import com.cydelor.advanceditor.photoedit.view.PhotoEditorViewBase
import com.cydelor.advanceeditor.R
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.bitmap.BitmapDecoder
import com.cydelor.inpaint.InpaintBitmapUtils
import com.cydelor.inpaint.InpaintView
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.inpaint.InpaintConfigImpl
import com.calnonex.component.base.component.inpaint.LayerComponent
import com.calnonex.component.base.component.inpaint.LayerComponentListener
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class EditorViewInpaint : PhotoEditorViewBase {

    companion object {
        /**
         * Shared mask color, passed for two of the color arguments of InpaintConfigImpl in
         * initInpaintComponent.
         */
        private val MASK_COLOR = Color.parseColor("#99FF4578")

        fun create(context: Context, editManager: EditManager): EditorViewInpaint {
            return EditorViewInpaint(context, editManager)
        }
    }

    /**
     * Assigned only in setBitmap; reading it earlier throws because it is lateinit.
     */
    private lateinit var mOriginBmp: Bitmap
    private lateinit var mInpaintComponent: LayerComponent
    /**
     * Stays null until setBitmap's coroutine runs; conditionReady awaits this same deferred, so
     * the file write and decode happen once and both consumers get one result.
     */
    private var bitmapDeferred: Deferred<Bitmap?>? = null
    /**
     * Coroutines start on the main thread; release cancels this scope, which also cancels any
     * pending await in setBitmap or conditionReady.
     */
    private val scope = MainScope()
    private lateinit var mInpaint: InpaintDecor
    /**
     * Matches the initial seek bar progress of 50: 50 * 45 / 100 + 20 = 42.5.
     */
    private var radius = 42.5f
    private lateinit var mSeekBar: StrengthSeekBar

    constructor(context: Context, editManager: EditManager) : super(context, editManager, 50)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Order matters: the bottom layout must be inflated before the seek bar is looked up, and
     * initDecor must run before setBitmap, whose coroutine calls mInpaint.setOriginal.
     */
    init {
        inflate(context, R.layout.editor_panel_inpaint_bottom, mPanelBottom)
        initControls()
        initButtons()
        mSeekBar = findViewById(R.id.editor_inpaint_seek)
        mSeekBar.setProgress(50)
        mSeekBar.setFakeEnabled(false)
        initDecor()
        // Outside inpaint mode the same setup is deferred to enterInpaintMode.
        if (isInpaintMode()) {
            setBitmap()
            bindSeekBar()
        }
        mDispView.setEnableScaled(false)
    }

    private fun initDecor() {
        mInpaint = InpaintDecor(mContext)
        // The decor fills the area above the bottom panel and is inserted at index 0, so other
        // children draw over it; it stays GONE until animateIn or enterInpaintMode shows it.
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        params.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom)
        mInpaint.visibility = View.GONE
        addView(mInpaint, 0, params)
    }

    private fun setBitmap() {
        mOriginBmp = mEditEngine.editBitmap.bitmap
        scope.launch {
            // Writing to a file and decoding a sampled copy both happen off the main thread; the
            // result is nullable, and a null result is passed to setOriginal unchanged.
            val def = async(Dispatchers.IO) {
                val path = InpaintBitmapUtils.createThumbPath(context)
                BitmapDecoder.saveBitmap(mOriginBmp, path)

                val sampledBmp = InpaintBitmapUtils.decodeSampledBitmap(context, path)

                sampledBmp
            }
            // Published only after async starts, so conditionReady sees either null or this
            // deferred.
            bitmapDeferred = def
            mInpaint.setOriginal(def.await())
        }
    }

    private fun bindSeekBar() {
        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, rawProgress: Int, fromUser: Boolean) {
                // Progress 0 is treated as 1, so the radius never drops below 20.45.
                val progress = if (rawProgress == 0) 1 else rawProgress
                // Brush radius runs from 20 upwards; the ring shows the part above that minimum
                radius = progress * 45f / 100f + 20f
                // At progress 100 the radius is 65 and the ring shows 45; at progress 1 they are
                // 20.45 and 0.45.
                mInpaint.ring.setCrRadius(radius - 20f)
                LogUtil.log("EditorViewInpaint", "Progress: $progress, radius: ${radius - 20f}")
                // The component gets the full radius, including the 20 minimum, not the ring
                // value.
                mInpaintComponent.setRadius(radius)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                mInpaint.ring.visibility = View.VISIBLE
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The ring preview lingers for 500 ms after release before it hides and adjusting
                // is cleared on the component.
                mSeekBar.postDelayed({
                    mInpaint.ring.visibility = View.GONE
                    mInpaintComponent.setAdjusting(false)
                }, 500)
            }
        })
        // The listener reads mInpaintComponent lazily, and that lateinit field is assigned here;
        // the setProgress call in init runs before any listener is attached.
        initInpaintComponent()
    }

    private fun initInpaintComponent() {
        // The non-null assertion throws if the factory has no layer component.
        mInpaintComponent = ComponentFactory.getInstance().getLayerComponent()!!
        // Reset comes before the new listener and config, so state left by an earlier use is
        // cleared first.
        mInpaintComponent.reset()
        mInpaintComponent.setListener(InpaintComponentListener())

        mInpaintComponent.setConfig(InpaintConfigImpl(context, MASK_COLOR, MASK_COLOR, Color.parseColor("#FF4578"), radius))
    }

    private inner class InpaintComponentListener : LayerComponentListener {
        override fun onIdle() {
        }

        override fun onShowLoading() {
            showLoading()
        }

        override fun onHideLoading() {
            hideLoading()
        }

        /**
         * Both history callbacks refresh the prev/next enablement straight from canUndo and
         * canRedo.
         */
        override fun onHistoryChanged() {
            mInpaint.setNavigationEnabled(mInpaintComponent.canUndo(), mInpaintComponent.canRedo())
        }

        override fun onHistoryReset() {
            mInpaint.setNavigationEnabled(mInpaintComponent.canUndo(), mInpaintComponent.canRedo())
        }

        /**
         * Buttons and the view callback are wired first. The coroutine then waits for the sampled
         * bitmap, and if bitmapDeferred is still null it returns without giving the component a
         * bitmap or attaching the view.
         */
        override fun conditionReady() {
            mInpaint.prev.setOnClickListener(PrevClickListener())
            mInpaint.next.setOnClickListener(NextClickListener())
            mInpaintComponent.setViewCallback(InpaintViewCallback())
            scope.launch {
                val bmp = bitmapDeferred?.await() ?: return@launch
                // A mutable ARGB_8888 copy goes to the component, leaving the decoded bitmap held
                // by the deferred unchanged.
                mInpaintComponent.setOriginalBitmap(bmp.copy(Bitmap.Config.ARGB_8888, true))
                mInpaint.attachInpaintView(mInpaintComponent.getInpaintView())
            }
        }

        private inner class PrevClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                mInpaintComponent.undo()
            }
        }

        private inner class NextClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                mInpaintComponent.redo()
            }
        }

        private inner class InpaintViewCallback : InpaintView.Callback {
            override fun onShowLoading() {
                showLoading()
            }

            override fun onHideLoading() {
                hideLoading()
            }
        }
    }

    /**
     * Posted to the view's queue so the visibility change runs on the UI thread whatever thread
     * calls it; hideLoading follows the same rule.
     */
    private fun showLoading() {
        post {
            mInpaint.loading.visibility = View.VISIBLE
        }
    }

    private fun hideLoading() {
        post {
            mInpaint.loading.visibility = View.GONE
        }
    }

    /**
     * Swaps the decor back for the display view, then slides both panels out by their own heights
     * while the container fades over 300 ms. The caller's listener is attached only to the fade.
     */
    override fun animateOut(listener: Animation.AnimationListener?) {
        post {
            mInpaint.visibility = View.GONE
            mDispView.visibility = View.VISIBLE

            val panelTopAni = TranslateAnimation(0f, 0f, 0f, -mPanelTop.height.toFloat())
            panelTopAni.duration = 300L
            mPanelTop.startAnimation(panelTopAni)
            val panelBottomAni = TranslateAnimation(0f, 0f, 0f, mPanelBottom.height.toFloat())
            panelBottomAni.duration = 300L
            mPanelBottom.startAnimation(panelBottomAni)
            mDispView.clearDisplay()

            val alphaAnimation = AlphaAnimation(1f, 0f)
            alphaAnimation.duration = 300L
            container.startAnimation(alphaAnimation)
            listener?.let{
                alphaAnimation.setAnimationListener(listener)
            }
        }
    }

    /**
     * The scope is cancelled first so no coroutine touches the component afterward. The listener
     * is cleared before reset and release so no further callbacks reach this view.
     */
    override fun release() {
        super.release()
        scope.cancel()
        mInpaintComponent.setListener(null)
        mInpaintComponent.reset()
        mInpaintComponent.release()
        mInpaint.clearContainer()
    }

    override fun initButtons() {
        // ClickThrottle drops taps that come too close together, so cancel and confirm each run
        // once per accepted tap.
        findViewById<View>(R.id.editor_button_cancel).setOnClickListener{
            if (!ClickThrottle.isAllowed())  return@setOnClickListener
            cancelEdit(-1)
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<View>(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg)
        }
        findViewById<View>(R.id.editor_button_confirm).setOnClickListener{
            if (!ClickThrottle.isAllowed())  return@setOnClickListener
            confirm()
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<View>(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg)
        }
    }

    /**
     * Toggles the decor between the original and the edited image and shows the matching button
     * drawable.
     */
    override fun setOriginal(origin: Boolean) {
        mBtnBeforAfter.visibility = View.VISIBLE
        mInpaint.setOriginVisible(origin)
        mBtnBeforAfter.setBackgroundResource(if (origin) R.drawable.adedit_but_original_pressed else R.drawable.adedit_but_original_normal)
    }

    /**
     * With changes, a mutable copy of the result replaces the engine bitmap and the bitmap store
     * is updated from the engine's new edit bitmap. If getInpaintResult returns null, finishEdit
     * is not called and the panel stays open.
     */
    override fun confirm() {
        if (hasInpaintChanges()) {
            val bmpResult = mInpaint.getInpaintResult()
            bmpResult?.let {
                if (mEditEngine != null) {
                    LogUtil.log("EditorViewInpaint", "Edit engine update!!")
                    mEditEngine.updateBitmap(bmpResult.copy(Bitmap.Config.ARGB_8888, true))
                    mEditEngine.manager.bitmapStore.updateBitmap(mEditEngine.editBitmap.bitmap)
                }
                finishEdit(0)
            }
        } else {
            finishEdit(0)
        }
    }

    override fun hasInpaintChanges(): Boolean {
        // Reports a change when the component can redo or the base class reports one.
        return mInpaintComponent.canRedo() || super.hasInpaintChanges()
    }

    /**
     * The reverse of animateOut: panels slide in from their own heights while the container fades
     * in. When the fade ends, a posted block makes the panels and decor visible and hides the
     * display view.
     */
    override fun animateIn() {
        post {
            val panelTopAni = TranslateAnimation(0f, 0f, -mPanelTop.height.toFloat(), 0f)
            panelTopAni.duration = 300L
            mPanelTop.startAnimation(panelTopAni)
            val panelBottomAni = TranslateAnimation(0f, 0f, mPanelBottom.height.toFloat(), 0f)
            panelBottomAni.duration = 300L
            mPanelBottom.startAnimation(panelBottomAni)

            val alphaAnimation = AlphaAnimation(0f, 1f)
            alphaAnimation.duration = 300L
            container.startAnimation(alphaAnimation)

            alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }
                override fun onAnimationEnd(animation: Animation) {
                    post {
                        mPanelTop.visibility = View.VISIBLE
                        mPanelBottom.visibility = View.VISIBLE
                        mInpaint.visibility = View.VISIBLE
                        mDispView.visibility = View.GONE

                        val alphaAnimationOut = AlphaAnimation(1f, 0.99f)
                        alphaAnimationOut.duration = 600L;
                        mDispView.startAnimation(alphaAnimationOut)
                    }
                }
                override fun onAnimationRepeat(animation: Animation) {
                }

            })
        }
    }

    /**
     * Repeats the inpaint-mode setup from init, then shows the decor and bottom panel at once,
     * without animation.
     */
    override fun enterInpaintMode() {
        setBitmap()
        bindSeekBar()
        mPanelBottom.visibility = View.VISIBLE
        mDispView.visibility = View.GONE
        mInpaint.visibility = View.VISIBLE
    }
}
