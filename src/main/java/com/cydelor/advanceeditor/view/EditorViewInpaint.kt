/*
 * Runs an inpainting editor panel on top of the photo editor. Entering inpaint mode saves the
 * engine's current bitmap to a thumbnail path on the IO dispatcher, decodes a sampled copy and
 * shows it in an InpaintDecor overlay. An InpaintComponent from ComponentFactory does the brush work,
 * and its listener wires the undo/redo buttons, loading indicator and inpaint view once
 * onViewCreated fires. bitmapDeferred is the handoff between setBitmap and onViewCreated, so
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
import com.melnetor.util.ClickThrottle
import com.melnetor.ui.StrengthSeekBar
import com.cydelor.advanceditor.editbase.EditManager
import com.cydelor.advanceditor.photoedit.view.PhotoEditorViewBase
import com.cydelor.advanceeditor.R
import com.cydelor.common.utils.LogUtil
import com.cydelor.inpaint.InpaintBitmapUtils
import com.cydelor.inpaint.InpaintView
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.inpaint.InpaintConfigImpl
import com.calnonex.component.base.component.inpaint.InpaintComponent
import com.calnonex.component.base.component.inpaint.LayerInfo
import com.calnonex.component.base.utils.BitmapRecycler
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
    private lateinit var mInpaintComponent: InpaintComponent
    /**
     * Stays null until setBitmap's coroutine runs; onViewCreated awaits this same deferred, so
     * the file write and decode happen once and both consumers get one result.
     */
    private var bitmapDeferred: Deferred<Bitmap?>? = null
    /**
     * Coroutines start on the main thread; release cancels this scope, which also cancels any
     * pending await in setBitmap or onViewCreated.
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
        inflate(context, R.layout.editor_panel_inpaint_bottom, bottomPanel)
        adjustPanelHeights()
        onPrepare()
        mSeekBar = findViewById(R.id.editor_inpaint_seek)!!
        mSeekBar.setProgress(50)
        mSeekBar.setFakeEnabled(false)
        initDecor()
        // Outside inpaint mode the same setup is deferred to enterInpaintMode.
        if (hasLoadedImage()) {
            setBitmap()
            bindSeekBar()
        }
        displayView.setEnableScaled(false)
    }

    private fun initDecor() {
        mInpaint = InpaintDecor(context)
        // The decor fills the area above the bottom panel and is inserted at index 0, so other
        // children draw over it; it stays GONE until showPanels or enterInpaintMode shows it.
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        params.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom)
        mInpaint.visibility = View.GONE
        addView(mInpaint, 0, params)
    }

    private fun setBitmap() {
        mOriginBmp = engine.editBitmap.bitmap
        scope.launch {
            // Writing to a file and decoding a sampled copy both happen off the main thread; the
            // result is nullable, and a null result is passed to setOriginal unchanged.
            val def = async(Dispatchers.IO) {
                val path = InpaintBitmapUtils.createThumbPath(context)
                BitmapRecycler.saveBitmap(mOriginBmp, path)

                val sampledBmp = InpaintBitmapUtils.decodeSampledBitmap(context, path)

                sampledBmp
            }
            // Published only after async starts, so onViewCreated sees either null or this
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
                mInpaint.ring.crRadius = radius - 20f
                LogUtil.log("EditorViewInpaint", "Progress: $progress, radius: ${radius - 20f}")
                // The component gets the full radius, including the 20 minimum, not the ring
                // value.
                mInpaintComponent.setProgress(radius)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                mInpaint.ring.visibility = View.VISIBLE
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The ring preview lingers for 500 ms after release before it hides and the
                // component's brush paints again.
                mSeekBar.postDelayed({
                    mInpaint.ring.visibility = View.GONE
                    mInpaintComponent.setEnabled(true)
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
        mInpaintComponent.clear()
        mInpaintComponent.setCallback(InpaintComponentListener())

        mInpaintComponent.setConfig(InpaintConfigImpl(context, MASK_COLOR, MASK_COLOR, Color.parseColor("#FF4578"), radius))
    }

    private inner class InpaintComponentListener : LayerInfo {
        override fun onError(msg: String?) {
        }

        /** A stroke ended, or its inpainting did: the history changed. */
        override fun onActionUp() = onHistoryChanged()

        /**
         * Both history callbacks refresh the prev/next enablement straight from the undo
         * (isReady) and redo (isEditing) flags.
         */
        override fun onHistoryChanged() {
            mInpaint.setNavigationEnabled(mInpaintComponent.isEditing(), mInpaintComponent.isReady())
        }

        override fun onCleared() {
            mInpaint.setNavigationEnabled(mInpaintComponent.isEditing(), mInpaintComponent.isReady())
        }

        /**
         * Buttons and the view callback are wired first. The coroutine then waits for the sampled
         * bitmap, and if bitmapDeferred is still null it returns without giving the component a
         * bitmap or attaching the view.
         */
        override fun onViewCreated() {
            mInpaint.prev.setOnClickListener(PrevClickListener())
            mInpaint.next.setOnClickListener(NextClickListener())
            mInpaintComponent.setListener(InpaintViewCallback())
            scope.launch {
                val bmp = bitmapDeferred?.await() ?: return@launch
                // A mutable ARGB_8888 copy goes to the component, leaving the decoded bitmap held
                // by the deferred unchanged.
                mInpaintComponent.setMask(bmp.copy(Bitmap.Config.ARGB_8888, true))
                mInpaintComponent.setEnabled(true)
                mInpaint.attachInpaintView(mInpaintComponent.getInpaintView())
            }
        }

        private inner class PrevClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                mInpaintComponent.hide()
            }
        }

        private inner class NextClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                mInpaintComponent.show()
            }
        }

        private inner class InpaintViewCallback : InpaintView.InpaintListener {
            override fun onInpaintStarted() {
                showLoading()
            }

            override fun onInpaintFinished() {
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
    override fun hidePanels(listener: Animation.AnimationListener?) {
        post {
            mInpaint.visibility = View.GONE
            displayView.visibility = View.VISIBLE

            val panelTopAni = TranslateAnimation(0f, 0f, 0f, -topPanel.height.toFloat())
            panelTopAni.duration = 300L
            topPanel.startAnimation(panelTopAni)
            val panelBottomAni = TranslateAnimation(0f, 0f, 0f, bottomPanel.height.toFloat())
            panelBottomAni.duration = 300L
            bottomPanel.startAnimation(panelBottomAni)
            displayView.resetToIdentity()

            val alphaAnimation = AlphaAnimation(1f, 0f)
            alphaAnimation.duration = 300L
            overlayPanel.startAnimation(alphaAnimation)
            listener?.let{
                alphaAnimation.setAnimationListener(listener)
            }
        }
    }

    /**
     * The scope is cancelled first so no coroutine touches the component afterward. The listener
     * is cleared before reset and release so no further callbacks reach this view.
     */
    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
        if (::mInpaintComponent.isInitialized) {
            mInpaintComponent.setListener(null)
            mInpaintComponent.clear()
            mInpaintComponent.refresh()
        }
        mInpaint.clearContainer()
    }

    override fun onPrepare() {
        // ClickThrottle drops taps that come too close together, so cancel and confirm each run
        // once per accepted tap.
        findViewById<View>(R.id.editor_button_cancel)!!.setOnClickListener{
            if (!ClickThrottle.tryPass())  return@setOnClickListener
            handleCancel(-1)
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<View>(R.id.editor_button_cancel)!!.setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg)
        }
        findViewById<View>(R.id.editor_button_confirm)!!.setOnClickListener{
            if (!ClickThrottle.tryPass())  return@setOnClickListener
            confirm()
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<View>(R.id.editor_button_confirm)!!.setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg)
        }
    }

    /**
     * Toggles the decor between the original and the edited image and shows the matching button
     * drawable.
     */
    override fun setOriginal(origin: Boolean) {
        originalButton.visibility = View.VISIBLE
        mInpaint.setOriginVisible(origin)
        originalButton.setBackgroundResource(if (origin) R.drawable.adedit_but_original_pressed else R.drawable.adedit_but_original_normal)
    }

    /**
     * With changes, a mutable copy of the result replaces the engine bitmap and the bitmap store
     * is updated from the engine's new edit bitmap. If getInpaintResult returns null, finishEdit
     * is not called and the panel stays open.
     */
    override fun confirm() {
        if (hasPendingChanges()) {
            val bmpResult = mInpaint.getInpaintResult()
            bmpResult?.let {
                if (engine != null) {
                    LogUtil.log("EditorViewInpaint", "Edit engine update!!")
                    engine.updateImage(bmpResult.copy(Bitmap.Config.ARGB_8888, true))
                    engine.session.history.push(engine.editBitmap.bitmap)
                }
                handleConfirm(0)
            }
        } else {
            handleConfirm(0)
        }
    }

    override fun hasPendingChanges(): Boolean {
        // Reports a change when the component can undo a stroke or the base class reports one.
        return mInpaintComponent.isReady() || super.hasPendingChanges()
    }

    /**
     * The reverse of hidePanels: panels slide in from their own heights while the container fades
     * in. When the fade ends, a posted block makes the panels and decor visible and hides the
     * display view.
     */
    override fun showPanels() {
        post {
            val panelTopAni = TranslateAnimation(0f, 0f, -topPanel.height.toFloat(), 0f)
            panelTopAni.duration = 300L
            topPanel.startAnimation(panelTopAni)
            val panelBottomAni = TranslateAnimation(0f, 0f, bottomPanel.height.toFloat(), 0f)
            panelBottomAni.duration = 300L
            bottomPanel.startAnimation(panelBottomAni)

            val alphaAnimation = AlphaAnimation(0f, 1f)
            alphaAnimation.duration = 300L
            overlayPanel.startAnimation(alphaAnimation)

            alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }
                override fun onAnimationEnd(animation: Animation) {
                    post {
                        topPanel.visibility = View.VISIBLE
                        bottomPanel.visibility = View.VISIBLE
                        mInpaint.visibility = View.VISIBLE
                        displayView.visibility = View.GONE

                        val alphaAnimationOut = AlphaAnimation(1f, 0.99f)
                        alphaAnimationOut.duration = 600L;
                        displayView.startAnimation(alphaAnimationOut)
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
    fun enterInpaintMode() {
        setBitmap()
        bindSeekBar()
        bottomPanel.visibility = View.VISIBLE
        displayView.visibility = View.GONE
        mInpaint.visibility = View.VISIBLE
    }
}
