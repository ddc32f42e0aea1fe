/*
 * Hosts a single-photo template editor with three modes chosen by the KEY_INIT_TYPE extra. Mode 1
 * exports through a player, mode 2 renders a layer's double-exposure bitmap, and mode 3 takes its
 * result from the factory's background component. onCreate loads the current MvResManager template
 * and the passed photo paths, sizes the edit container to a ratio, configures the static edit
 * component and adds a mode-specific fragment that calls back through EffectActivityListener.
 * Saving runs a fake progress animation to 90 alongside the real render, and whichever finishes
 * last starts a 90-to-100 exit animation that scans the JPEG and opens the share screen. Crop,
 * cutout and photo-picker results come back through onActivityResult and are passed to the
 * fragment.
 */
package com.rendalia.selfie.statictemplate.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.melnetor.bean.DispersionBean
import com.melnetor.bean.TemplateExtra
import com.melnetor.bean.TemplateItem
import com.melnetor.analytics.MapEventLogger
import com.melnetor.analytics.StatHelper
import com.melnetor.util.ActivityUtil
import com.melnetor.util.AppHelper2
import com.melnetor.util.BitmapUtils
import com.melnetor.util.CameraStorage
import com.melnetor.util.ClickThrottle
import com.melnetor.util.FileUtils
import com.melnetor.util.DisplaySize
import com.melnetor.selfie.BaseActivity
import com.melnetor.selfie.route.Router
import com.rendalia.selfie.mv.activity.MvEditorActivity
import com.rendalia.selfie.mv.utils.MvResManager
import com.rendalia.selfie.mv.view.ExportProgressDialog
import com.rendalia.selfie.mv.view.SavingProgressDialog
import com.rendalia.selfie.mv.view.SavingVipProgressDialog
import com.rendalia.selfie.mv.view.CancelCallback
import com.rendalia.selfie.mv.dialog.MvDialog
import com.rendalia.selfie.statictemplate.cloud.TemplateEditWatermarkView
import com.rendalia.selfie.statictemplate.cloud.toCloudBean
import com.rendalia.selfie.statictemplate.fragment.EffectActivityListener
import com.rendalia.selfie.statictemplate.fragment.EffectEditorFloatFragment
import com.rendalia.selfie.statictemplate.fragment.EffectEditorMultiExpFragment
import com.rendalia.selfie.statictemplate.fragment.EffectEditorDispersionFragment
import com.rendalia.selfie.statictemplate.fragment.StaticLayerEditor
import com.rendalia.selfie.statictemplate.utils.PathUtils
import com.rendalia.selfie.statictemplate.view.EditBlurView
import com.rendalia.selfie.statictemplate.view.TemplateEditorTitleBar
import com.melnetor.ui.LoadingDialog
import com.cydelor.common.utils.Logger
import com.cydelor.mediabridgelib.bean.watermark.Watermark
import com.cydelor.mediabridgelib.util.ScreenSizeUtil
import com.cydelor.watermark.WatermarkConfig
import com.calnonex.component.base.ComponentConfig
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.ILayerImageData
import com.calnonex.component.base.component.static_edit.IParamEditCallback
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticEditCallback
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.static_edit.ProcessMode
import com.calnonex.component.base.component.static_edit.StaticEditError
import com.calnonex.component.staticedit.bean.StaticEditConfig
import com.melnetor.TaskExecutor
import com.melnetor.theme.ThemeColors
import com.melnetor.selfie.AppConfig
import com.rendalia.selfie.statictemplate.R
import com.calnonex.component.base.component.player.IPlayer
import com.calnonex.component.base.component.player.PlayerCallback
import com.calnonex.component.base.utils.json.JsonUtils
import com.calnonex.component.base.utils.BitmapUtils as VibeBitmapUtils
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fragment added in initViews calls into the listener overrides below, and the activity drives
 * that fragment back through StaticLayerEditor, so both sides share elementList, selectElementList
 * and currentLayerId through these methods.
 */
class StEffectEditorActivity : BaseActivity(), EffectActivityListener {

    /**
     * May be null. Most uses go through safe calls, and onDestroy clears it only when it is
     * present.
     */
    private val staticEditComponent: IStaticEditComponent? = ComponentFactory.getInstance().staticEditComponent


    private lateinit var staticEditContainer: ConstraintLayout
    private lateinit var titleBar: TemplateEditorTitleBar
    private lateinit var watermark: TemplateEditWatermarkView
    private lateinit var editBlurView: EditBlurView
    /**
     * Editing mode read from the KEY_INIT_TYPE extra in loadTemplateData. The values 1, 2 and 3
     * select the fragment, the save path and the analytics events, and any other value makes
     * initViews finish the activity.
     */
    private var initType = 1


    private var loadingDialog: LoadingDialog? = null
    private var saveDialog: LoadingDialog? = null
    private var exitDialog: MvDialog? = null


    private var mvProgressView: ExportProgressDialog? = null
    /**
     * Set by the progress dialog's cancel button and cleared on each showMvProgress. Save
     * completions check it so they delete the written file instead of going on to share it.
     */
    private var cancelled = false
    private var progressAnimator: ValueAnimator? = null
    private var exitAnimator: ValueAnimator? = null
    /**
     * True between onPause and onResume. While it is set, a finished save only sets
     * pendingAnimation, and an unlock only sets pendingRefresh, so the UI work starts once the
     * screen comes back.
     */
    private var paused = false

    private var pendingAnimation = false
    private var pendingRefresh = false
    private var progress = 0
    /**
     * The fake progress animation stops at this value. The span from here to 100 is played by
     * startExitAnimation, and only after the real save has also finished.
     */
    private val maxProgress = 90
    /**
     * Set once the render and file write succeed. Together with progress reaching maxProgress it
     * gates the exit animation, and on cancel it decides whether the written file is deleted.
     */
    private var animationDone = false
    /**
     * Set by onUnlockResult so the next showMvProgress uses SavingVipProgressDialog once, as VIP
     * users get, and then cleared there.
     */
    private var recreateMv = false
    /**
     * Target JPEG path, rebuilt with a timestamp by each startSave. onDestroy scans it when the
     * file exists.
     */
    private var savePath: String = ""


    private lateinit var templateItem: TemplateItem
    private lateinit var dispersionBean: DispersionBean

    /**
     * Photo paths whose entries may be swapped for edited layer bitmaps saved under layerDataPath,
     * rebuilt from selectElementList after each parameter save.
     */
    private var elementList: MutableList<String> = mutableListOf()
    /**
     * Paths passed in or picked by the user. Index 0 is the one the crop, replace and re-apply
     * flows read and overwrite.
     */
    private var selectElementList: MutableList<String> = mutableListOf()
    /**
     * Source image for the crop screen. It starts as the first element and is replaced when a new
     * photo is picked.
     */
    private var selectedPath: String? = null

    private val paint = Paint()
    /**
     * Turns on anti-aliasing and bitmap filtering for the canvases the save paths draw on.
     */
    private val drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val srcRect = Rect()
    private val dstRect = RectF()
    private var watermarkBitmap: Bitmap? = null

    private var player: IPlayer? = null
    /**
     * Added in initViews and reached only through StaticLayerEditor, which most methods here call
     * without checking.
     */
    private lateinit var fragment: StaticLayerEditor
    /**
     * onUnlockResult does nothing unless this is true. It is cleared there and whenever an
     * activity result is not RESULT_OK.
     */
    private var resultPending = false
    private var destroyed = false
    /**
     * Per-photo charge flags from the photo picker result. Any true entry makes isPaidTemplate
     * report a paid template.
     */
    private var chargeFlags: BooleanArray? = null

    private var elementIndex = 0
    /**
     * Pixel size of the edit container computed in onCreate. It is also the canvas size in the
     * static edit config and the origin handed to the fragment through setOrigin.
     */
    private lateinit var ratioArea: Point
    /**
     * First editable layer id, recorded once resources are applied. The multi-exposure save and
     * paramCallback read this layer.
     */
    private var currentLayerId = ""
    private var layerDataPath: String? = null
    /**
     * Crop mode and area returned by the crop screen, sent back on the next openCrop so the next
     * crop starts from the last returned values.
     */
    private var cropMode = 0
    private var cropArea: RectF? = null

    companion object {
        /**
         * The element list becomes the key_element extra, which loadTemplateData requires to be
         * non-empty. The extra string is handed to the mode-2 fragment.
         */
        fun start(context: Context, initType: Int, elements: ArrayList<String>, extra: String) {
            val intent = Intent(context, StEffectEditorActivity::class.java)
            intent.putExtra("KEY_INIT_TYPE", initType)
            intent.putExtra("KEY_EXTRA", extra)
            intent.putStringArrayListExtra("key_element", elements)
            context.startActivity(intent)
        }

        /**
         * Fits the largest box of the given width-to-height ratio into limitRect, rounding each
         * side to the nearest pixel. Example: a 1080x1500 limit with ratio 0.5625 gives
         * 1080/0.5625 = 1920, which is taller than 1500. The height is therefore kept, and the
         * width becomes 1500*0.5625 = 843.75, rounded to 844, giving 844x1500.
         */
        fun calcRatioArea(limitRect: RectF, ratio: Float): Point {
            if (limitRect.width() / ratio > limitRect.height()) {
                val width1 = (limitRect.height() * ratio + 0.5).toInt()
                val height1 = (limitRect.height() + 0.5).toInt()
                return Point(width1, height1)
            }
            val width1 = (limitRect.width() + 0.5).toInt()
            val height1 = (limitRect.width() / ratio + 0.5).toInt()
            return Point(width1, height1)
        }

        /**
         * Splits the string on a colon and returns the second number divided by the first, so
         * "3:4" yields 4/3, about 1.333. A null argument, fewer than two parts or a part that is
         * not a number keeps the default 0.5625. A non-String argument makes the cast throw
         * ClassCastException.
         */
        fun parseRatio(str: Any?): Float {
            var ratio = 0.5625f
            if (str != null) {
                var ratios = (str as String).split(":")
                if (ratios.size >= 2) {
                    var width = ratios[0].toFloatOrNull()
                    var height = ratios[1].toFloatOrNull()
                    if (width != null && height != null) {
                        ratio = height / width
                    }
                }
            }
            return ratio
        }

        /**
         * Reassigning layoutParams is what makes the view request a new layout with the changed
         * width and height.
         */
        fun applyRatioSize(view: View, ratioArea: Point) {
            val layoutParams = view.layoutParams
            layoutParams.width = ratioArea.x
            layoutParams.height = ratioArea.y
            view.layoutParams = layoutParams
        }
    }

    /**
     * Order matters here. loadTemplateData must run first because initViews reads initType and
     * dispersionBean, and ratioArea must be set before initStaticEdit puts it into the config.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.effect_editor_act)
        initStatusBar()
        if (!loadTemplateData()) {
            finish()
            return
        }
        initViews()
        titleBar.setFree(!isPaidTemplate())

        if (AppConfig.getInstance().isVip()){
            titleBar.showProIcon(false)
        }else{
            titleBar.showProIcon(isPaidTemplate())
        }


        // Modes 2 and 3 size the container from the first photo's own pixel bounds, as width over
        // height. Mode 1 uses the template's ratio string through parseRatio.
        val ratio: Point = if (initType == 2 || initType == 3) {
            val bounds = BitmapUtils.readFileBounds(elementList[0])
            calcRatioArea(calcEditArea(this), bounds.width() / bounds.height().toFloat())

        } else {
            val editArea = calcEditArea(this)
            calcRatioArea(editArea, parseRatio(templateItem.extraName))
        }
        ratioArea = ratio
        updateContainerSize()
        initStaticEdit()
        initPlayer()
        initBlurView()
        MapEventLogger.logEventWithParams(this, "main_template_edit_show", "template", templateItem.resIdText)
    }
    /**
     * Builds the blur overlay. Its callback takes the view out of the container for the mode-1
     * fragment, hands it to the mode-2 fragment, and does nothing for the mode-3 fragment.
     */
    private fun initBlurView() {
        editBlurView = EditBlurView(this)
        editBlurView.setCloudBean(toCloudBean(templateItem, null, templateItem.isChargeLevelBlank, true))
        editBlurView.setFree(!isPaidTemplate())
        editBlurView.setCallBack(object : EditBlurView.Callback {
            override fun onBlurRequested() {
                if(fragment is EffectEditorFloatFragment)
                {
                    staticEditContainer.removeView(editBlurView)
                }
                else if (fragment is  EffectEditorMultiExpFragment) {
                    (fragment as EffectEditorMultiExpFragment).applyBlurView(editBlurView)
                }

            }
        })
    }

    /**
     * Resumes the graphic component in mode 3 and replays work deferred while paused. A save that
     * finished off-screen starts its exit animation, and an unlock that arrived off-screen
     * refreshes the fragment and starts a new save.
     */
    override fun onResume() {
        super.onResume()
        if (initType == 3) {
            ComponentFactory.getInstance().graphicComponent!!.resume()
        }
        paused = false
        if (pendingAnimation) {
            pendingAnimation = false
            startExitAnimation()
        }
        if (pendingRefresh) {
            pendingRefresh = false
            fragment.refresh()
            startSave()
        }
        refreshTitleBar()
        onEffectChanged()
        fragment.refresh()
    }

    /**
     * Pauses the mode-3 graphic component and sets paused so that save completions and unlocks
     * defer their UI work.
     */
    override fun onPause() {
        super.onPause()
        if (initType == 3) {
            ComponentFactory.getInstance().graphicComponent!!.pause()
        }
        paused = true
    }

    /**
     * Teardown scans any written JPEG so it shows in the gallery and stops both progress
     * animators. It releases the player and points it at a fresh FrameLayout so it no longer holds
     * this activity's container, then closes every dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        val savedFile = File(savePath)
        if (savedFile.exists()) {
            scanMediaFile(savePath)
        }
        if (progressAnimator != null) {
            progressAnimator!!.cancel()
        }
        exitAnimator?.cancel()
        dismissMvProgress()
        player?.let {
            it.release()
            it.setContainer(FrameLayout(getApplicationContext()))
        }
        hideLoadingDialog()
        if (loadingDialog?.isShowing == true) loadingDialog?.dismiss()
        if (saveDialog?.isShowing == true) saveDialog?.dismiss()
        dismissExitDialog()
        // The destroyed flag makes the worker loop started for result 561 stop before its next
        // layer.
        if (staticEditComponent != null) {
            destroyed = true
            staticEditComponent.clearSource()
            staticEditComponent.removeEditParamCallback(paramCallback)
        }
        // Clears the factory's shared bitmap pool.
        ComponentFactory.getInstance().bitmapPool.clear()
        EventBus.getDefault().post(94)
    }

    /**
     * Back always goes through the exit confirmation, and only its onExit finishes the activity.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Any result other than RESULT_OK just clears resultPending and ignores the data. Request
     * codes 562 and 563 are the ones openCrop and openCutout start with.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            resultPending = false
            return
        }
        when (requestCode) {
            561 -> {
                if (data == null) {
                    return
                }
                showLoadingDialog()
                // Runs on a worker thread and rebuilds elementList by saving each replaceable
                // layer's bitmap under layerDataPath. Layers that are not replaceable, have no id,
                // have no live bitmap or whose cell has no static element are skipped.
                TaskExecutor.getInstance().execute {
                    elementList.clear()
                    val medias = MvEditorActivity.getEditableLayers(staticEditComponent)
                    var cover: Bitmap? = null
                    for (result in medias) {
                        if (result == null || !result.canReplace()) {
                            continue
                        }
                        val layerId = result.layerId
                        if (TextUtils.isEmpty(layerId)) {
                            continue
                        }
                        // Checked for each layer so the loop stops once the activity is finishing
                        // or destroyed, before it touches the component again.
                        if (isFinishing || destroyed) {
                            return@execute
                        }
                        val bitmap = staticEditComponent!!.getLayerBitmap(layerId!!, 0, 0)
                        if (bitmap == null || bitmap.isRecycled) {
                            continue
                        }
                        if (cover == null) {
                            cover = bitmap
                        }
                        val cellView = staticEditComponent.getCellViewViaLayerId(layerId)
                        if (cellView == null || cellView.getStaticElement() == null) {
                            continue
                        }
                        val path = PathUtils.saveBitmap(layerDataPath, bitmap)
                        elementList.add(path)
                    }
                    // UI updates return to the main thread, where the fragment is re-anchored to
                    // the container size.
                    runOnUiThread {
                        refreshTitleBar()
                        onEffectChanged()
                        fragment.setOrigin(ratioArea)
                    }
                }
            }

            562 -> {
                val path0 = data?.getStringExtra("element")
                // The crop mode and area are stored even when no new path comes back, so the next
                // openCrop passes them on.
                cropMode = data?.getIntExtra("crop_mode", 0) ?: 0
                cropArea = data?.getParcelableExtra("crop_area")

                if (!path0.isNullOrEmpty() ) {
                     showLoadingDialog()
                    // Overwrites the first selected photo with the cropped file. Mode 2 switches
                    // the fragment's edit state before the crop refresh.
                    selectElementList[0] = path0
                    when (initType) {
                        1 -> fragment.refreshAfterCrop()
                        2 -> {
                            fragment.switchEdit()
                            fragment.refreshAfterCrop()
                        }

                        3 -> {
                            fragment.refreshAfterCrop()
                        }
                    }
                }
            }

            563 -> {
                // The 1px group is set on the component again before the fragment reloads. Mode 1
                // does nothing further with this result.
                staticEditComponent?.setOnePixelGroup(findViewById(R.id.fl_1px))
                when (initType) {
                    2 -> {
                        showLoadingDialog()
                        fragment.switchEdit()
                        fragment.setOrigin(ratioArea)
                    }

                    3 -> {
                        showLoadingDialog()
                        fragment.refreshCutout()
                        fragment.setOrigin(ratioArea)
                    }
                }
            }

            566 -> {
                val photoPaths0 = data?.getStringArrayListExtra("key_mv_user_photos")
                // Charge flags are stored before the empty check, so they change even when no
                // photo path comes back.
                chargeFlags = data?.getBooleanArrayExtra("key_charges")
                if (photoPaths0.isNullOrEmpty()) {
                    return
                }
                showLoadingDialog()
                // The first picked photo becomes both the crop source and the first selected
                // element.
                selectedPath = photoPaths0[0]
                selectElementList[0] = photoPaths0[0]
                when (initType) {
                    1 -> {
                        fragment.replacePhoto()
                    }

                    2 -> {
                        fragment.switchEdit()
                        fragment.replacePhoto()
                    }

                    3 -> {
                        fragment.replacePhoto()
                    }
                }
            }
        }
    }

    /**
     * Acts only if resultPending is set. It marks the next progress dialog as the VIP variant,
     * refreshes the title bar, and saves straight away, or defers the refresh and save to onResume
     * while paused.
     */
    override fun onUnlockResult() {
        if (!resultPending) {
            return
        }
        resultPending = false
        recreateMv = true
        refreshTitleBar()
        onEffectChanged()
        if (paused) {
            pendingRefresh = true
        } else {
            fragment.refresh()
            startSave()
        }
    }

    /**
     * Slides the title bar and watermark together between -dp_50 and 0 over 300 ms, fading only
     * the title bar. VISIBLE brings them in, GONE moves them out, and any other value does
     * nothing.
     */
    override fun onMenuVisibilityChanged(visibility: Int) {
        if (visibility == View.VISIBLE) {
            val mAnimator = ValueAnimator.ofFloat(
                -AppHelper2.getInstance().context.getResources().getDimension(R.dimen.dp_50),
                0f
            )
            mAnimator.setDuration(300)
            mAnimator.addUpdateListener { animation: ValueAnimator ->
                val currentValue = animation.animatedValue as Float
                titleBar.setTranslationY(currentValue)
                watermark.setTranslationY(currentValue)
            }
            mAnimator.start()
            val animator = titleBar.animate()
            animator?.setDuration(300)?.alpha(1f)?.start()
        } else if (visibility == View.GONE) {
            val mAnimator = ValueAnimator.ofFloat(
                0f,
                (-AppHelper2.getInstance().context.getResources()
                    .getDimension(R.dimen.dp_50))
            )
            mAnimator.setDuration(300)
            mAnimator.addUpdateListener { animation: ValueAnimator ->
                val currentValue = animation.animatedValue as Float
                titleBar.setTranslationY(currentValue)
                watermark.setTranslationY(currentValue)
            }
            mAnimator.start()
            val animator = titleBar.animate()
            animator?.setDuration(300)?.alpha(0f)?.start()
        }
    }

    override fun isLightStatusBar(): Boolean {
        return true
    }

    override fun needsAdHandling(): Boolean {
        return false
    }

    /**
     * Throttled so rapid taps pass only once. In mode 2 a busy fragment also blocks the crop.
     */
    override fun onCropClick() {
        if (!ClickThrottle.tryPass()) {
            return
        }
        trackFunctionClick("crop")
        if (initType == 2) {
            if (fragment.isBusy()) {
                return
            }
        }
        openCrop()
    }

    /**
     * Opens cutout for the first editable media id. Nothing happens if the component is missing or
     * reports no id.
     */
    override fun onCutoutClick() {
        if (!ClickThrottle.tryPass()) {
            return
        }
        trackFunctionClick("cutout")
        val ids: List<String>? = staticEditComponent?.getEditableMediaId()
        if (ids == null || ids.isEmpty()) return
        openCutout(ids[0])
    }

    /**
     * Closes the loading dialog, then logs the save events and starts startSave.
     */
    override fun onSaveReady() {
        hideLoadingDialog()
        saveTemplateEvent()
    }

    /**
     * Re-applies the first selected photo to the first editable layer. The cell's cached story
     * bitmap paths and its replace bitmap are cleared first, so the component loads the file in
     * selectElementList[0].
     */
    override fun afterFragImgCrop() {
        val layers: MutableList<ILayerImageData?> = MvEditorActivity.getEditableLayers(staticEditComponent)
        if (layers.isEmpty()) return
        val layerId: String = layers.get(0)!!.layerId

        staticEditComponent?.let {
            val cellview = it.getCellViewViaLayerId(layerId)
            if (cellview != null) {
                cellview.getStaticElement().myStoryBitmapPath = ""
                cellview.getStaticElement().myStoryP2_1Path = ""
                it.clearLayerBmpForReplace(cellview.getLayerId())
                // Runs after the resource is set. It stops if the activity is no longer valid, and
                // otherwise clears the stroke image and the mask path.
                it.setResToLayer(Pair(selectElementList[0], ""), layerId) {
                    if (ActivityUtil.isInvalid(this)) {
                        return@setResToLayer
                    }
                    if (cellview.getStrokeBitmap() != null) {
                        (cellview.getStrokeImageView() as ImageView).setImageBitmap(null)
                    }
                    cellview.setMaskImgPath("")
                    it.setOnePixelGroup(findViewById(R.id.fl_1px))
                    // Removing before adding keeps paramCallback registered only once, since its
                    // finishSave unregisters it after each save.
                    it.removeEditParamCallback(paramCallback)
                    it.setEditParamCallback(paramCallback)
                    // Keeps the bitmap edit state for this layer and for every other image-type
                    // layer the cell returns.
                    it.keepBmpEdit(cellview.getLayerId())
                    cellview.getImgTypeLayerViews().forEach {
                        if (it.getLayerId() != cellview.getLayerId()) {
                            staticEditComponent.keepBmpEdit(it.getLayerId())
                        }
                    }
                }
            }
        }
    }

    /**
     * Reset reuses the re-apply path, which reloads selectElementList[0] into the first editable
     * layer.
     */
    override fun resetFragImg() {
        afterFragImgCrop()
    }

    override fun onSaveCanceled() {
        hideLoadingDialog()
    }

    override fun isPreviewing(): Boolean {
        return false
    }

    /**
     * saving chooses saveDialog, otherwise loadingDialog. Both helpers skip the call while the
     * activity is finishing.
     */
    override fun showProgress(saving: Boolean) {
        if (saving) {
            showSaveDialog()
        } else {
            showLoadingDialog()
        }
    }

    override fun hideProgress(saving: Boolean) {
        if (saving) {
            hideSaveDialog()
        } else {
            hideLoadingDialog()
        }
    }

    /**
     * VIP users never see the pro icon. Others get the icon and the free badge from
     * isPaidTemplate, which also reads the fragment's current effect and the picked charge flags.
     */
    override fun refreshTitleBar() {
        val isVip = AppConfig.getInstance().isVip()
        if (isVip) {
            titleBar.showProIcon(false)
        } else {
            titleBar.showProIcon(isPaidTemplate())
            titleBar.setFree(!isPaidTemplate())
        }
    }

    override fun onEffectChanged() {}

    /**
     * These show and hide helpers do nothing once the activity is finishing.
     */
    private fun showSaveDialog() {
        if (!isFinishing) {
            saveDialog?.show()
        }
    }

    private fun hideSaveDialog() {
        if (!isFinishing) {
            if (saveDialog != null && saveDialog!!.isShowing) {
                saveDialog!!.dismiss()
            }
        }
    }

    private fun showLoadingDialog() {
        if (!isFinishing) {
            loadingDialog?.show()
        }
    }

    private fun hideLoadingDialog() {
        if (!isFinishing) {
            if (loadingDialog != null && loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        }
    }

    /**
     * A new dialog is created on every call. Its onDismiss clears the field so dismissExitDialog
     * only acts on a live dialog.
     */
    private fun showExitDialog() {
        exitDialog = MvDialog()
        exitDialog?.setListener(object :
            MvDialog.Events.Listener {
            override fun onExit() {
                finish()
            }

            override fun onDismiss() {
                exitDialog = null
            }
        })
        exitDialog?.show(supportFragmentManager)
    }

    /**
     * dismissAllowingStateLoss lets onDestroy close the dialog even after instance state has been
     * saved.
     */
    private fun dismissExitDialog() {
        exitDialog?.dismissAllowingStateLoss()
        exitDialog = null
    }

    /**
     * VIP users and the first save after an unlock get SavingVipProgressDialog, and others get
     * SavingProgressDialog. pro is whether the current MvResManager template is marked pro.
     * Cancelling sets cancelled, stops both animators and cancels the player export.
     */
    private fun showMvProgress() {
        if (isDestroyed || isFinishing) {
            return
        }
        cancelled = false
        val pro = MvResManager.isProTemplateAt(MvResManager.currentIndex)

        if (AppConfig.getInstance().isVip()) {
            mvProgressView = SavingVipProgressDialog(this, pro)
        } else if (recreateMv) {
            recreateMv = false
            mvProgressView = SavingVipProgressDialog(this, pro)
        } else {
            mvProgressView = SavingProgressDialog(this, pro)
        }
        mvProgressView?.setCancelListener(object :
            CancelCallback {
            override fun cancel() {
                cancelled = true
                if (progressAnimator != null) {
                    progressAnimator!!.cancel()
                }
                exitAnimator?.cancel()
                if (player != null) {
                    try {
                        player!!.cancel()
                    } catch (ignored: NullPointerException) {
                        ignored.printStackTrace()
                    }
                }
            }
        })
        if (mvProgressView != null && !mvProgressView!!.isShowing) {
            mvProgressView?.show()
        }
        mvProgressView?.updateProgress(0)
    }

    private fun setExportProgress(progress: Int) {
        mvProgressView?.updateProgress(progress)
    }

    private fun dismissMvProgress() {
        if (mvProgressView != null && mvProgressView!!.isShowing) {
            mvProgressView?.dismiss()
        }
    }

    /**
     * Fake progress runs from 0 to maxProgress over 1500 ms, updating the dialog on each frame. On
     * the last frame, if the real save already set animationDone, the exit animation starts, or
     * waits for onResume. If the save finishes later, its own completion starts it, so whichever
     * side ends second triggers the exit.
     */
    private fun startProgressAnimation() {
        progress = 0
        progressAnimator = ValueAnimator.ofInt(0, maxProgress)
        progressAnimator!!.duration = 1500

        progressAnimator!!.addUpdateListener { animation: ValueAnimator ->
            val value = animation.animatedValue as Int
            setExportProgress(value)
            progress = value
            if (progress == maxProgress && animationDone) {
                if (paused) {
                    pendingAnimation = true
                } else {
                    startExitAnimation()
                }
            }
        }
        progressAnimator!!.addListener(object : AnimatorListenerAdapter() {
            // A cancelled progress animation deletes the output only if the file was already
            // written.
            override fun onAnimationCancel(animation: Animator) {
                if (animationDone) {
                    cleanupAfterSave()
                }
            }
        })
        progressAnimator!!.start()
    }

    /**
     * Plays 90 to 100 over 500 ms. A normal end scans the JPEG and opens the share screen, which
     * finishes this activity.
     */
    private fun startExitAnimation() {
        exitAnimator = ValueAnimator.ofInt(maxProgress, 100)
        exitAnimator!!.duration = 500
        exitAnimator!!.addUpdateListener { animation: ValueAnimator ->
            val value = animation.animatedValue as Int
            setExportProgress(value)
        }
        exitAnimator!!.addListener(object : AnimatorListenerAdapter() {
            // This listener's own flag, separate from the activity's cancelled field.
            // ValueAnimator also calls onAnimationEnd after a cancel, and this flag stops that
            // call from sharing.
            private var cancelled = false

            override fun onAnimationEnd(animation: Animator) {
                if (!cancelled) {
                    CameraStorage.scanFile(this@StEffectEditorActivity, savePath)
                    shareImage(savePath)
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
                if (animationDone) {
                    cleanupAfterSave()
                }
            }
        })
        exitAnimator!!.start()
    }

    /**
     * Created only when the factory has a player component. It renders into the same container as
     * the edit view and is what mode 1 exports through.
     */
    private fun initPlayer() {
        val component = ComponentFactory.getInstance().playerComponent
        if (component != null) {
            player = component.createPlayer()
            player?.run {
                initPlayer(this@StEffectEditorActivity)
                setContainer(staticEditContainer)
            }
        }
    }

    /**
     * Shows the loading dialog and builds the config from the template folder and ratioArea. The
     * callback is set before setConfig. When the view is ready, it is centred in the container,
     * the selected photos are applied to layers, and the first editable layer id is stored.
     */
    private fun initStaticEdit() {
        showLoadingDialog()
        val resPath =
            PathUtils.getTemplateDir(this) + File.separator + templateItem.resIdText
        val resIdText = templateItem.resIdText
        val config = StaticEditConfig(
            this,
            resPath,
            false,
            resIdText,
            null,
            true,
            ratioArea.x.toFloat(),
            ratioArea.y.toFloat(),
            true,
            ProcessMode.LOOSE,
            findViewById<FrameLayout>(R.id.fl_1px),
            true,
            templateItem.categoryType,
            AppConfig.getInstance().dataVersion
        )
        config.maskColor = ThemeColors.maskColor
        staticEditComponent?.setCallback(object : IStaticEditCallback {
            override fun onStaticEditViewReady() {
                staticEditComponent?.getStaticEditView()?.let {
                    val param = ConstraintLayout.LayoutParams(ratioArea.x, ratioArea.y)
                    param.leftToLeft = staticEditContainer.id
                    param.rightToRight = staticEditContainer.id
                    param.topToTop = staticEditContainer.id
                    param.bottomToBottom = staticEditContainer.id
                    // A View can have only one parent, so it is detached from any earlier one
                    // before addView.
                    if (it.parent != null) {
                        (it.parent as ViewGroup).removeView(it)
                    }
                    staticEditContainer.addView(it, param)
                    // Modes 1 and 3 raise the watermark view above the edit view and refresh it.
                    // Mode 2 does not touch it here.
                    if (initType == 1 || initType == 3) {
                        watermark.visibility = View.VISIBLE
                        watermark.bringToFront()
                        watermark.refresh()
                    }
                    it.requestLayout()
                    // Setting a click listener makes the view clickable, so taps on it are
                    // consumed even though the listener is empty.
                    it.setOnClickListener {

                    }
                }
                // Each selected photo is paired with an empty second value, in list order.
                val pairs: MutableList<Pair<String, String>> = ArrayList()
                for (i in selectElementList.indices) {
                    pairs.add(Pair(selectElementList[i], ""))
                }
                staticEditComponent?.setResToLayer(pairs) {
                    val layers = MvEditorActivity.getEditableLayers(staticEditComponent)
                    if (layers.isNotEmpty()) {
                        currentLayerId = layers[0]?.layerId ?: ""
                    }
                    // the template's own layer effects (cut-out, exposure) run, and the photos show, before the panel reads them
                    staticEditComponent?.autoProcessEffect { fragment.setOrigin(ratioArea) }
                }
            }

            // The component's effect completion closes the save dialog opened by
            // showProgress(true).
            override fun onEffectFinished() {
                hideSaveDialog()
            }

            override fun editAbleMediaLayerClicked(layerId: String) {}

            override fun finisSwapLayers(dragId: String, targetId: String) {}

            override fun deleteCellImg(layerId: String) {

            }

            override fun clickEmptyCellToAddImg(layerId: String) {

            }
        })
        if (staticEditComponent != null) {
            config.maskColor = ThemeColors.maskColor
            // the 1px group the config names, as the component reads it (a template's multiexp action renders there)
            staticEditComponent.setOnePixelGroup(config.onePixelGroup)
            staticEditComponent.setConfig(config)
        }
    }

    private fun updateContainerSize() {
        applyRatioSize(staticEditContainer, ratioArea)
    }

    /**
     * Looks up the views, creates both loading dialogs, wires the title bar and adds the fragment
     * for initType. An unsupported type finishes the activity without adding a fragment.
     */
    private fun initViews() {
        watermark = findViewById(R.id.water_mark)!!
        loadingDialog = LoadingDialog.create(this)
        saveDialog = LoadingDialog.create(this)
        titleBar = findViewById(R.id.title_bar)!!
        titleBar.setListener(object : TemplateEditorTitleBar.TitleBarListener {
            override fun onBackClick() {
                if (!ClickThrottle.tryPass()) {
                    return
                }
                trackFunctionClick("back")
                showExitDialog()
            }

            override fun onSaveClick() {
                if (!ClickThrottle.tryPass()) {
                    return
                }
                trackFunctionClick("save")
                trackSaveEvent()
                // Mode 1 goes straight to the save events. Mode 2 is ignored while the fragment is
                // busy, and otherwise shows the loading dialog and asks the fragment to save. Mode
                // 3 asks the fragment to save with no dialog.
                when (initType) {
                    1 -> {
                        saveTemplateEvent()
                    }

                    2 -> {
                        if (fragment.isBusy()) {
                            return
                        }
                        showLoadingDialog()
                        fragment.save()
                    }

                    3 -> {
                        fragment.save()

                    }
                }
            }
        })
        titleBar.showProIcon(!AppConfig.getInstance().isVip())
        staticEditContainer = findViewById(R.id.st_container)!!
        var fragment0: Fragment? = null
        // Mode 1 makes the fragment container wrap its content, mode 2 reveals fg_container, and
        // mode 3 passes the parsed dispersion config.
        if (initType == 1) {
            val fragmentView = findViewById<View>(R.id.fl_frag)!!
            val params = fragmentView.layoutParams
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            fragmentView.layoutParams = params
            fragment0 = EffectEditorFloatFragment.newInstance()
        } else if (initType == 2) {
            findViewById<View>(R.id.fg_container)!!.visibility = View.VISIBLE
            fragment0 = EffectEditorMultiExpFragment.newInstance(intent.getStringExtra("KEY_EXTRA")?:"")
        } else if (initType == 3) {
            fragment0 = EffectEditorDispersionFragment.newInstance(dispersionBean)
        }
        if (fragment0 == null) {
            finish()
            return
        }
        // The cast requires every fragment type to implement StaticLayerEditor, which the rest of
        // the activity calls through.
        fragment = fragment0 as StaticLayerEditor
        supportFragmentManager.beginTransaction().add(R.id.fl_frag, fragment0).commit()
    }

    /**
     * Logs a tool tap under a mode-specific event. For the animation or blend tap it adds the
     * fragment's current effect name, and mode 3 logs nothing.
     */
    fun trackFunctionClick(functionValue: String) {
        val event: String
        val param = mutableMapOf<String, String>()
        if (initType == 1) {
            event = "template_animation_click"
            param["function"] = functionValue
            if (functionValue == "animation") {
                param["animation"] = fragment.getCurrentEffectName()
            }
        } else if (initType == 2) {
            event = "template_blend_click"
            param["function"] = functionValue
            if (functionValue == "blend") {
                param["blend"] = fragment.getCurrentEffectName()
            }
        } else {
            event = ""
        }
        if (event.isNotEmpty()) {
            MapEventLogger.logEventWithMap(this, event, param)
        }
    }

    /**
     * Save analytics record the current effect name for modes 1 and 2 only.
     */
    private fun trackSaveEvent() {
        val event: String
        val param = mutableMapOf<String, String>()
        if (initType == 1) {
            event = "template_animation_save"
            param["animation"] = fragment.getCurrentEffectName()
        } else if (initType == 2) {
            event = "template_blend_save"
            param["blend"] = fragment.getCurrentEffectName()
        } else {
            event = ""
        }
        if (event.isNotEmpty()) {
            MapEventLogger.logEventWithMap(this, event, param)
        }
    }

    /**
     * Returns false, which makes onCreate finish, in several cases: MvResManager's current index
     * is out of range, the item is null, mode 3 lacks a dispersion config, no photo paths were
     * passed, or the template folder has no layout.json. On success elementList copies the
     * selected photos.
     */
    private fun loadTemplateData(): Boolean {
        if (MvResManager.currentIndex < 0 || MvResManager.currentIndex >= MvResManager.templateDataList.size) {
            return false
        }
        val item = MvResManager.templateDataList[MvResManager.currentIndex] as TemplateItem? ?: return false
        templateItem = item
        initType = intent.getIntExtra("KEY_INIT_TYPE", 1)
        if (initType == 3) {
            val extraJson = templateItem.extra
            // In mode 3 a null extra leaves no dispersion config, so the screen cannot open.
            if (extraJson == null) return false
            if (extraJson != null) {
                val bean = JsonUtils.fromJson(extraJson, TemplateExtra::class.java)
                val dispersionBean = bean?.dispersionCfg
                if (dispersionBean == null) return false
                this@StEffectEditorActivity.dispersionBean = dispersionBean
            }
        }
        selectElementList = intent.getStringArrayListExtra("key_element")?.toMutableList() ?: mutableListOf()
        if (selectElementList.isEmpty()) {
            return false
        }
        val templateEditPath =
            PathUtils.getTemplateDir(this) + File.separator + templateItem.resIdText
        Logger.d("StEffectEditorActivity", "templatePath = $templateEditPath")
        val layoutFile = File(templateEditPath + File.separator + "layout.json")
        if (!layoutFile.exists()) {
            return false
        }
        elementList.clear()
        elementList.addAll(selectElementList)
        selectedPath = elementList[0]
        // Folder where PathUtils.saveBitmap writes edited layer bitmaps.
        layerDataPath = getApplicationContext().filesDir.absolutePath + "/st/layerData/"
        return true
    }

    /**
     * Spans the full screen width, from dp_68 below the top to dp_156 above the bottom. Example:
     * on a 1080x2340 display where dp_68 is 204 px and dp_156 is 468 px, the rect runs from 0,204
     * to 1080,1872, which is 1080x1668.
     */
    private fun calcEditArea(context: Context): RectF {
        val resource = context.resources
        val top = resource.getDimension(R.dimen.dp_68)
        val bottom = DisplaySize.getHeight() - resource.getDimension(R.dimen.dp_156)
        val right = DisplaySize.getWidth().toFloat()
        return RectF(0f, top, right, bottom)
    }

    /**
     * Free only when all three hold: the template's charge level is empty, the fragment's effect
     * is not charged, and no picked photo is flagged. Failing any one of them makes the template
     * paid.
     */
    private fun isPaidTemplate(): Boolean {
        if (templateItem.isChargeLevelEmpty && !fragment.isChargeEffect() && !hasChargedElement()) return false
        return true
    }

    private fun hasChargedElement(): Boolean {
        if (chargeFlags == null) return false
        for (flag in chargeFlags!!) {
            if (flag) return true
        }
        return false
    }

    /**
     * Logs two events, then starts the save. The first reports "free" for VIP users or free
     * templates. The second splits only on the template's charge level, so a VIP user on a charged
     * template logs type "free" but also the paid-save event.
     */
    private fun saveTemplateEvent() {
        val vipState = if (AppConfig.getInstance().isVip() || !isPaidTemplate()) 1 else 0

        val param: MutableMap<String, String> = HashMap()
        param["template"] = templateItem.resIdText
        param["type"] = if (vipState != 0) "free" else "paid"
        StatHelper.onEventWithMap(
            applicationContext,
            "main_template_edit_save",
            param
        )
        StatHelper.onEvent(
            applicationContext,
            if (templateItem.isChargeLevelEmpty) "main_template_edit_free_save" else "main_template_edit_paid_save"
        )
        startSave()
    }

    /**
     * Stretches the whole bitmap over the requested size, with the destination running one pixel
     * past height. The indexed assignments call Rect.set and RectF.set with four values.
     */
    private fun drawBitmapToCanvas(bitmap: Bitmap, width: Int, height: Int, canvas: Canvas) {
        srcRect.setEmpty()
        dstRect.setEmpty()
        srcRect[0, 0, bitmap.width] = bitmap.height
        dstRect[0f, 0f, width.toFloat()] = height.toFloat() + 1.0f
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint)
    }

    /**
     * Deletes the JPEG, whether partial or complete. In mode 1 it also broadcasts a media scan for
     * the path.
     */
    private fun cleanupAfterSave() {
        FileUtils.deleteFileIfExists(savePath)
        if (initType == 1) {
            scanMediaFile(savePath)
        }
    }

    /**
     * Mode 3 save registers a result callback instead of drawing directly. The result gets the
     * watermark, is written as JPEG on an IO coroutine and recycled. The main thread then either
     * deletes the file if the user cancelled, or marks the save done and starts the exit animation
     * once progress has reached maxProgress.
     */
    private fun saveViewBitmapDispersion() {
        // the dispersion module's component stands in the factory's background slot
        ComponentFactory.getInstance().backgroundComponent!!.setCallback { result ->
            val scale = result.width.toFloat() / DisplaySize.getWidth()
            val canvas = Canvas(result)
            canvas.drawFilter = drawFilter
            val watermarkIndex = AppConfig.getInstance().watermarkIndex
            // Any positive watermark index draws the same bundled image, which is recycled right
            // after drawing.
            if (watermarkIndex > 0) {
                watermarkBitmap = BitmapFactory.decodeResource(resources, R.mipmap.wartermark_01)
                if (watermarkBitmap != null && !watermarkBitmap!!.isRecycled) {
                    watermarkBitmap?.let {
                        canvas.drawBitmap(
                            it,
                            null,
                            RectF(
                                resources.getDimensionPixelOffset(R.dimen.dp_16) * scale,
                                resources.getDimensionPixelOffset(R.dimen.dp_16) * scale,
                                (resources.getDimensionPixelOffset(R.dimen.dp_16) + it.width) * scale,
                                (resources.getDimensionPixelOffset(R.dimen.dp_16) + it.height) * scale
                            ), paint
                        )
                        it.recycle()
                    }
                    watermarkBitmap = null
                }
            }
            CoroutineScope(Dispatchers.IO).launch {
                val file = File(savePath)
                // Parent folders are created before the first write.
                if (!file.exists()) {
                    if (file.parentFile != null) {
                        file.parentFile?.mkdirs()
                    }
                }
                VibeBitmapUtils.saveAsJpeg(result, savePath)
                result.recycle()
                withContext(Dispatchers.Main) {
                    hideLoadingDialog()
                    if (cancelled) {
                        cleanupAfterSave()
                        return@withContext
                    }
                    animationDone = true
                    if (progress == maxProgress) {
                        if (paused) {
                            pendingAnimation = true
                        } else {
                            startExitAnimation()
                        }
                    }
                }
            }
        }
    }

    /**
     * Mode 2 save renders the current layer's double-exposure result into a new ARGB_8888 bitmap,
     * sized from the screen and the first photo's aspect ratio.
     */
    private fun saveViewBitmapMultiExplore() {
        val bounds = BitmapUtils.readFileBounds(selectElementList[0])
        val boundRatio = bounds.height().toFloat() / bounds.width()

        var width = ScreenSizeUtil.getScreenWidth()
        var height = ScreenSizeUtil.getScreenHeight()
        // Example: a 1080x2340 screen and a 4000x3000 photo give boundRatio 0.75. aspectRatio is
        // not 1, width is at least 720, and 2340/1080 (about 2.17) exceeds 0.75, so the output is
        // 1080x810. A 600-wide screen would force width 720 and height 540. With aspectRatio 1 the
        // shorter side makes a square.
        if (ComponentConfig.aspectRatio == 1f) {
            width = width.coerceAtMost(height)
            height = width
        } else if (width < 720) {
            width = 720
            height = (width * boundRatio).toInt()
        } else if (height.toFloat() * 1.0f / width > boundRatio) {
            height = (width * boundRatio).toInt()
        } else {
            width = (height / boundRatio).toInt()
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The component's background colour fills the canvas first, and black is used when the
        // component is missing.
        canvas.drawColor(staticEditComponent?.getBgColor() ?: Color.parseColor("#000000"))
        canvas.drawFilter = drawFilter
        val imageParam = staticEditComponent?.getDoubleExposureEditParam(currentLayerId)
        // The edited bitmap is preferred, falling back to the origin bitmap. Without either, the
        // save stops and both dialogs close.
        var pathBitmap = if (imageParam != null) imageParam.getEditedBitmap() else null
        if (pathBitmap == null) {
            pathBitmap = imageParam?.getOriginBitmap()
        }
        if (pathBitmap == null || pathBitmap.isRecycled) {
            hideLoadingDialog()
            dismissMvProgress()
            return
        }

        drawBitmapToCanvas(pathBitmap, width, height, canvas)

        val watermarkIndex = AppConfig.getInstance().watermarkIndex
        // The chosen watermark is drawn unscaled at a dp_16 offset and recycled right after.
        if (watermarkIndex > 0) {
            watermarkBitmap =
                (WatermarkConfig.getWatermarks()[watermarkIndex] as Watermark).getImage(resources)
            val watermarkRect = RectF(0.02f, 0.857f, 0.358f, 0.915f)
            if (watermarkBitmap != null && !watermarkBitmap!!.isRecycled) {
                canvas.drawBitmap(
                    watermarkBitmap!!,
                    resources.getDimensionPixelOffset(R.dimen.dp_16).toFloat(),
                    resources.getDimensionPixelOffset(R.dimen.dp_16).toFloat(),
                    paint
                )
                watermarkBitmap!!.recycle()
                watermarkBitmap = null
            }
        }

        CoroutineScope(Dispatchers.IO).launch {
            val file = File(savePath)
            if (!file.exists()) {
                if (file.parentFile != null) {
                    file.parentFile?.mkdirs()
                }
            }
            VibeBitmapUtils.saveAsJpeg(bitmap, savePath)
            bitmap.recycle()

            // Completion follows the same rules as the mode-3 path. If cancelled, the file is
            // deleted. Otherwise animationDone is set and the exit animation starts, or waits for
            // onResume.
            launch(Dispatchers.Main) {
                hideLoadingDialog()
                if (cancelled) {
                    cleanupAfterSave()
                    return@launch
                }
                animationDone = true
                if (progress == maxProgress) {
                    if (paused) {
                        pendingAnimation = true
                    } else {
                        startExitAnimation()
                    }
                }
            }
        }
    }

    /**
     * Opens the progress dialog and fake progress first, then builds a new timestamped path under
     * DCIM/Camera in the app's external directory, and runs the save for the current mode. A save
     * at 14:05:09 is named SweetSelfie_ST_ followed by the yyyyMMdd date, then _140509.jpg.
     */
    private fun startSave() {
        showMvProgress()
        startProgressAnimation()
        val format = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)
        val timestamp = format.format(Date(System.currentTimeMillis()))
        val fileName = "SweetSelfie_ST_$timestamp.jpg"
        savePath = FileUtils.getExternalDirPath(this) + File.separator + "DCIM" + File.separator + "Camera" + File.separator + fileName
        when (initType) {
            1 -> {
                saveFloatBitmap()
            }

            2 -> {
                saveViewBitmapMultiExplore()
            }

            3 -> {
                saveViewBitmapDispersion()
            }
        }
    }

    /**
     * Mode 1 save sets the watermark overlay, registers the result callback, then asks the player
     * to export to savePath. The callback hops to the UI thread. On success it follows the same
     * exit rules as the other modes, and on failure it closes the progress dialog.
     */
    private fun saveFloatBitmap() {
        if (player == null) {
            return
        }
        applyPreviewWatermark()
        player?.run {
            setPlayerCallback(object : PlayerCallback {
                override fun onResult(success: Boolean, errorCode: Int) {
                    runOnUiThread {
                        hideLoadingDialog()
                        animationDone = success
                        if (animationDone) {
                            if (progress == maxProgress) {
                                if (paused) {
                                    pendingAnimation = true
                                } else {
                                    startExitAnimation()
                                }
                            }
                        } else {
                            dismissMvProgress()
                        }
                    }
                }

            })
            export(savePath)
        }
    }

    /**
     * A positive watermark index sets the chosen watermark image as the player's overlay and
     * passes a fractional rect through setCropArea.
     */
    private fun applyPreviewWatermark() {
        val index = AppConfig.getInstance().watermarkIndex
        if (index > 0) {
            val image = (WatermarkConfig.getWatermarks()[index] as Watermark).getImage(resources)
            val rect = RectF(0.04f, 0.04f, 0.36f, 0.04f)
            player!!.setOverlayBitmap(image)
            player!!.setCropArea(rect)
        }
    }

    /**
     * Opens the share route with the saved path and the share_from_activity extra, then finishes
     * this screen.
     */
    private fun shareImage(file: String) {
        Router.getInstance().build("share")
            .putExtra("shareImagePath", file)
            .putExtra("share_from_activity", 9)
            .exec(this)
        finish()
    }

    /**
     * A null or empty id falls back to the cell currently being edited, and without a cell nothing
     * opens. Result code 563 brings the outcome back to onActivityResult.
     */
    private fun openCutout(layerId: String?) {
        val cellView: IStaticCellView?
        if (layerId.isNullOrEmpty()) {
            cellView = staticEditComponent?.getCurrentEditCellView()
        } else {
            cellView = staticEditComponent?.getCellViewViaLayerId(layerId)
        }
        if (cellView == null) {
            return
        }
        val targetId = cellView.getLayerId()
        val intent = Intent(this, CutoutActivity::class.java)
        intent.putExtra("layer_id", targetId)
        startActivityForResult(intent, 563)
    }

    /**
     * Does nothing without a crop source. Otherwise it passes the last crop mode and area with
     * request code 562.
     */
    private fun openCrop() {
        if (selectedPath.isNullOrEmpty()) return
        MultiCropActivity.start(
            this,
            selectedPath!!,
            cropMode,
            cropArea,
            562
        )
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE so the media store picks up the file.
     */
    private fun scanMediaFile(file: String?) {
        if (file == null) return
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val fileUri = Uri.fromFile(File(file))
        mediaScanIntent.data = fileUri
        sendBroadcast(mediaScanIntent)
    }

    /**
     * Replaces the elementList entry matching the cell's source path with a newly saved copy of
     * the bitmap. A path not in the list, or an empty saved path, leaves the list unchanged.
     */
    private fun updateElementBitmap(cellView: IStaticCellView, bitmap: Bitmap) {
        val element = cellView.getStaticElement() ?: return
        val imagePath = element.localImageSrcPath
        val elementInfoIndex: Int = elementList.indexOf(imagePath)
        if (elementInfoIndex <= -1) {
            return
        }
        val path = PathUtils.saveBitmap(layerDataPath, bitmap)
        if (TextUtils.isEmpty(path)) {
            return
        }
        if (elementList.size > elementInfoIndex) {
            elementList[elementInfoIndex] = path
        }
    }

    /**
     * Edit-parameter listener registered by afterFragImgCrop. finishSave unregisters it, so each
     * registration delivers one save.
     */
    private val paramCallback: IParamEditCallback = object : IParamEditCallback {
        override fun finishSave() {
            staticEditComponent?.removeEditParamCallback(this)
            // On a worker thread, resets elementList from the selected photos and then swaps in
            // the current layer's rendered bitmap. The mode switch below runs right away on the
            // calling thread, without waiting for this task.
            TaskExecutor.getInstance().execute {
                elementList.clear()
                elementList.addAll(selectElementList)
                val bitmap = staticEditComponent!!.getLayerBitmap(currentLayerId, 0, 0)
                if (bitmap == null || bitmap.isRecycled) {
                    return@execute
                }
                val cellView: IStaticCellView? = staticEditComponent.getCellViewViaLayerId(currentLayerId)
                if (cellView == null) {
                    return@execute
                }
                updateElementBitmap(cellView, bitmap)
            }
            when (initType) {
                1 -> {
                    hideLoadingDialog()
                }

                2, 3 -> {
                    fragment.setOrigin(ratioArea)
                }
            }
        }

        override fun editError(editType: ActionType, error: StaticEditError) {}

        override fun finishEdit() {}
    }
}
