/*
 * Lets the user refine a cutout mask for one layer by painting or erasing over a segmentation
 * view, then saves the result back into the static edit component. onCreate binds the views, takes
 * both components from the shared factory and starts initBitmaps, which loads the source image,
 * mask and origin mask on a background dispatcher. Only after loading does initSegmentComponent
 * register the callback and config, and then startSegment runs with those bitmaps. Confirm calls
 * save on the segment component; its saveSegmentResult callback passes the result bitmaps to the
 * static edit component, whose own finishHandleEffect dismisses the progress dialog, releases
 * resources and closes the screen.
 */
package com.rendalia.selfie.statictemplate.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.melnetor.selfie.BaseActivity
import com.melnetor.ui.CircleRingView
import com.melnetor.ui.StrengthSeekBar
import com.melnetor.ui.LoadingDialog
import com.rendalia.selfie.statictemplate.R
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.segment.SegmentListener
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.segment.SegmentComponent
import com.calnonex.component.base.component.segment.SegmentConfig
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IParamEditCallback
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.staticedit.BitmapLoader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The activity is its own click listener for the six editing buttons, which onClick tells apart by
 * view id.
 */
class CutoutActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Passed as the first two colours of SegmentConfig, with highlightColor as the third.
         */
        private val semiTransparentColor = Color.parseColor("#9AEE1664")
        val highlightColor = Color.parseColor("#EE1664")
    }

    private lateinit var segmentContainer: FrameLayout
    private lateinit var maskImgView: ImageView

    private lateinit var sizeView: CircleRingView
    private lateinit var mPreSetupIv: ImageView
    private lateinit var mNextSetupIv: ImageView
    private lateinit var mSeekBar: StrengthSeekBar

    private lateinit var mPaintBrushTv: TextView
    private lateinit var mRubberTv: TextView

    private var progressDialog: LoadingDialog? = null

    /**
     * Taken from the "layer_id" intent extra, falling back to "0"; every lookup in the static edit
     * component is keyed by it.
     */
    private lateinit var mLayerId: String

    private lateinit var mStaticEditComponent: IStaticEditComponent
    private lateinit var mSegmentComponent: SegmentComponent

    /**
     * Always an ARGB_8888 mutable bitmap once set; the segment component and saveSegmentResult
     * receive copies of it, and releaseResources recycles this instance.
     */
    private var mSourceBitmap: Bitmap? = null
    /**
     * Both paths are written on the background dispatcher in initBitmaps from the layer's cutout
     * edit param.
     */
    private var maskPath: String? = null
    private var originMaskPath: String? = null

    /**
     * Main-thread scope for loading and UI updates; onDestroy cancels it.
     */
    private val scope = MainScope()
    /**
     * Only prints the action name; no other tracking is done here.
     */
    private fun sendBtnClickEvent(action: String) {
        println("sendBtnClickEvent:$action")
    }

    /**
     * Must run after setContentView and before initBitmaps, because the loading coroutine writes
     * to maskImgView. It leaves brush mode selected, the size ring hidden and undo/redo disabled
     * until the segment component reports its state.
     */
    private fun resetScreenOrientation() {
        segmentContainer = findViewById(R.id.fl_segment_container)!!
        maskImgView = findViewById(R.id.iv_cutout_mask)!!

        sizeView = findViewById(R.id.view_size)!!
        mPreSetupIv = findViewById(R.id.iv_cutout_pre)!!
        mNextSetupIv = findViewById(R.id.iv_cutout_next)!!
        mSeekBar = findViewById(R.id.ss_edit_cutout)!!
        mPaintBrushTv = findViewById(R.id.tv_edit_cutout_paint_brush)!!
        mRubberTv = findViewById(R.id.tv_edit_cutout_rubber)!!
        progressDialog = LoadingDialog.create(this)
        mPaintBrushTv.isSelected = true
        sizeView.crRadius = 9F
        sizeView.visibility = View.GONE
        mSeekBar.setFakeEnabled(false)
        mSeekBar.setFakeDisplayProgressOffset(1)
        bindListeners()
        mPreSetupIv.isEnabled = false
        mNextSetupIv.isEnabled = false
    }

    private fun bindListeners() {
        mPreSetupIv.setOnClickListener(this)
        mNextSetupIv.setOnClickListener(this)
        mPaintBrushTv.setOnClickListener(this)
        mRubberTv.setOnClickListener(this)
        findViewById<View>(R.id.editor_button_cancel)?.setOnClickListener(this)
        findViewById<View>(R.id.editor_button_confirm)?.setOnClickListener(this)
        // Every progress change, including ones not made by the user, becomes the stroke width.
        // The ring preview appears only while the user drags and is hidden on release.
        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                mSegmentComponent.setPaintWidth(progress.toFloat())
                if (fromUser) {
                    sizeView.showCrRadiusWithAlphaAnim()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                sizeView.goneWithAlphaAnim()
            }
        })
    }

    /**
     * Needs mSourceBitmap already set, since getKSize reads it with a non-null assertion at the
     * end of this method.
     */
    private fun initSegmentComponent() {
        mSegmentComponent.setListener(object : SegmentListener {
            override fun onInitialized() {
                // If the component has no split view yet, nothing is added to the container.
                mSegmentComponent.getSplitView()?.let {
                    segmentContainer.addView(it)
                }
            }

            override fun onMaskShowStart() {
                showProgressDialog()
            }

            // Runs through the main scope; it hides the preview image so only the segment view
            // remains visible, and closes the dialog opened by onSegmentStart.
            override fun onMaskShowEnd() {
                scope.launch {
                    maskImgView.setImageBitmap(null)
                    maskImgView.visibility = View.GONE
                    dismissProgressDialog()
                }
            }

            // Sets the same two flags as refreshUndoRedoState, only in the opposite order.
            override fun onStateChanged() {
                mPreSetupIv.isEnabled = mSegmentComponent.isUndoEnabled()
                mNextSetupIv.isEnabled = mSegmentComponent.isRedoEnabled()
            }

            override fun onEdited() {
                mNextSetupIv.isEnabled = mSegmentComponent.isRedoEnabled()
                mPreSetupIv.isEnabled = mSegmentComponent.isUndoEnabled()
            }

            override fun onCleared() {

            }

            // Runs after confirmEdit calls save. Fewer than three result bitmaps means nothing is
            // saved and the dialog stays open. Entry 1 and entry 2 go in the first two bitmap
            // slots and entry 0 in the third, followed by a fresh copy of the source.
            override fun onSaved() {
                val bitmapArray = mSegmentComponent.getBitmaps().toList()
                if (bitmapArray.size < 3) {
                    return
                }
                // A layer with no cutout edit param is saved with KSizeLevel.NONE.
                val sizeLevel = mStaticEditComponent.getCutoutEditParam(mLayerId)?.getSizeLevel()
                    ?: KSizeLevel.NONE
                mStaticEditComponent.saveSegmentResult(
                    mLayerId,
                    bitmapArray[1]!!,
                    bitmapArray[2]!!,
                    bitmapArray[0]!!,
                    mSourceBitmap!!.copy(Bitmap.Config.ARGB_8888, true),
                    sizeLevel,
                    true
                ) {
                    // Runs once the save completes: it sets the save block, the one-pixel group
                    // and the kept edit, then registers the callback whose finishHandleEffect
                    // closes this screen.
                    mStaticEditComponent.setEditSaveBlockForCutout {
                        mStaticEditComponent.saveParamEdit(mLayerId, true)
                    }
                    mStaticEditComponent.setOnePixelGroup(findViewById<ViewGroup>(R.id.view_1px))
                    mStaticEditComponent.keepBmpEdit(mLayerId, ActionType.SEGMENT, true)
                    mStaticEditComponent.setEditParamCallback(object : IParamEditCallback {
                        override fun finishSave() {
                            dismissProgressDialog()
                            releaseResources()
                            finish()
                        }
                    })
                }
            }
        })
        // The same size-level fallback chooses the KSize used for the segment type, measured on
        // the source bitmap.
        val sizeLevel = mStaticEditComponent.getCutoutEditParam(mLayerId)?.getSizeLevel()
            ?: KSizeLevel.NONE
        val segmentType = mSegmentComponent.getSmoothBlurKsize(mSourceBitmap!!, sizeLevel)
        val segmentConfig = SegmentConfig(
            this.applicationContext,
            semiTransparentColor,
            semiTransparentColor,
            highlightColor,
            0.3125f * 100,
            "http://cpi.provider.example",
            segmentType
        ).also { it.setRoute(1) }
        // Applied here so the config is in place before initBitmaps calls startSegment.
        mSegmentComponent.initSegment(segmentConfig)
    }


    /**
     * Builds a list in the order source, mask, origin mask. If the layer has no cell view or its
     * image fails to load, the list stays empty and the activity finishes.
     */
    private fun initBitmaps() {
        scope.launch {
            // Source image, mask and origin mask are loaded off the main thread
            val initJob = async(Dispatchers.Default) {
                val bitmaps = arrayListOf<Bitmap?>()
                mStaticEditComponent.getCellViewViaLayerId(mLayerId)?.let { cellView ->
                    val cutoutEditParam = mStaticEditComponent.getCutoutEditParam(cellView.getLayerId())
                    maskPath = cutoutEditParam?.getMaskPath()
                    originMaskPath = mStaticEditComponent.getCutoutOrginEditParam(cellView.getLayerId())?.getMaskPath()
                    BitmapLoader.loadBitmap(
                        applicationContext,
                        cellView.getStaticElement().localImageTargetPath
                    )?.let { bitmap ->
                        val sourceBitmap =
                            if (bitmap.config != Bitmap.Config.ARGB_8888 || !bitmap.isMutable) {
                                Log.d("Cutout", "source bitmap copy!")
                                bitmap.copy(Bitmap.Config.ARGB_8888, true)
                            } else {
                                bitmap
                            }
                        bitmaps.add(sourceBitmap)
                        // A non-empty mask path is decoded as a mutable ARGB_8888 file, which
                        // gives null if decoding fails. Otherwise a copy of the cell's front
                        // bitmap is used; the origin mask below follows the same rule.
                        bitmaps.add(if (!maskPath.isNullOrEmpty()) {
                            Log.d("Cutout", "decodeFile mask!")
                            BitmapFactory.Options().let {
                                it.inPreferredConfig = Bitmap.Config.ARGB_8888
                                it.inMutable = true
                                BitmapFactory.decodeFile(maskPath, it)
                            }
                        } else {
                            cellView.getFrontBitmap().copy(Bitmap.Config.ARGB_8888, true)
                        })
                        bitmaps.add(if (!originMaskPath.isNullOrEmpty()) {
                            Log.d("Cutout", "decodeFile Origin mask!")
                            BitmapFactory.Options().let {
                                it.inPreferredConfig = Bitmap.Config.ARGB_8888
                                it.inMutable = true
                                BitmapFactory.decodeFile(originMaskPath, it)
                            }
                        } else {
                            cellView.getFrontBitmap().copy(Bitmap.Config.ARGB_8888, true)
                        })
                    }
                }
                bitmaps.toTypedArray()
            }
            // Suspends on the main thread until loading is done, so the views below are touched
            // only on the main thread.
            val bitmaps = initJob.await()
            if (bitmaps.isEmpty() || bitmaps[0] == null) {
                finish()
            } else {
                mSourceBitmap = bitmaps[0]
                maskImgView.setImageBitmap(mSourceBitmap)
                val maskBitmap = bitmaps[1]
                val originMaskBitmap = bitmaps[2]
                initSegmentComponent()
                // With a null mask the component is configured but segmentation never starts.
                maskBitmap?: return@launch
                originMaskBitmap ?: return@launch
                // Gets a copy, so edits made by the component leave mSourceBitmap unchanged.
                mSegmentComponent.showMask(mSourceBitmap!!.copy(Bitmap.Config.ARGB_8888, true), maskBitmap, originMaskBitmap)
            }
        }
    }

    fun useImmersiveMode(): Boolean {
        return true
    }

    override fun isForceLtr(): Boolean {
        return false
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_cutout_pre -> undo()
            R.id.iv_cutout_next -> redo()
            R.id.tv_edit_cutout_paint_brush -> selectBrush()
            R.id.tv_edit_cutout_rubber -> selectRubber()
            R.id.editor_button_cancel -> cancelEdit()
            R.id.editor_button_confirm -> confirmEdit()
        }
    }

    private fun selectBrush() {
        mSegmentComponent.setMode(true)
        mRubberTv.isSelected = false
        mPaintBrushTv.isSelected = true
        sendBtnClickEvent("brush")
    }

    private fun selectRubber() {
        mSegmentComponent.setMode(false)
        mPaintBrushTv.isSelected = false
        mRubberTv.isSelected = true
        sendBtnClickEvent("rubber")
    }

    /**
     * The guard means a tap with nothing to redo neither calls the component nor logs the click;
     * undo below works the same way.
     */
    private fun redo() {
        if (mSegmentComponent.isRedoEnabled()) {
            mSegmentComponent.redo()
            sendBtnClickEvent("redo")
        }
    }

    private fun undo() {
        if (mSegmentComponent.isUndoEnabled()) {
            mSegmentComponent.undo()
            sendBtnClickEvent("undo")
        }
    }

    /**
     * Recycles the source bitmap and detaches and releases the component before calling cancel and
     * finishing.
     */
    private fun cancelEdit() {
        maskImgView.setImageBitmap(null)
        releaseResources()
        mSegmentComponent.clear()
        finish()
    }

    /**
     * The dialog shown here is dismissed by the static edit callback that saveSegmentResult
     * registers.
     */
    private fun confirmEdit() {
        showProgressDialog()
        mSegmentComponent.save()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.st_activity_cutout_layout)
        mLayerId = intent.getStringExtra("layer_id") ?: "0"
        resetScreenOrientation()
        // Throws at once if the factory has no static edit or segment component.
        mStaticEditComponent = ComponentFactory.getInstance().staticEditComponent!!
        mSegmentComponent = ComponentFactory.getInstance().segmentComponent!!
        initBitmaps()
    }

    /**
     * Can run more than once, from the finish path and again from onDestroy. Setting the bitmap to
     * null after recycling stops a second recycle, and the isInitialized check covers a component
     * that was never assigned.
     */
    private fun releaseResources() {
        mSourceBitmap?.recycle()
        mSourceBitmap = null
        if (::mSegmentComponent.isInitialized) {
            mSegmentComponent.setListener(null)
            mSegmentComponent.release()
        }
    }

    private fun showProgressDialog() {
        // Skips showing when the activity is gone or the dialog is already up, so repeated start
        // callbacks open one dialog.
        if (!isDestroyedOrFinishing() && progressDialog?.isShowing == false) {
            progressDialog?.show()
        }
    }

    private fun dismissProgressDialog() {
        if (!isDestroyedOrFinishing() && progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    override fun onDestroy() {
        // The scope is cancelled first, so a load still running cannot apply its bitmaps after the
        // resources are released.
        scope.cancel()
        progressDialog?.dismiss()
        releaseResources()
        super.onDestroy()
    }
}
