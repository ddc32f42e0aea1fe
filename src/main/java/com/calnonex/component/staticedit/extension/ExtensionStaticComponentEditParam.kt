/*
 * Drives a per-layer chain of parameter-driven edits and applies the result to the layer's cell
 * view. Both dispatch functions read a layer's stored parameters and start the edit that matches
 * the given ActionType. When a step has nothing to apply, they ask getNextActionType for the
 * following type and recurse, and a null type ends the chain. At that end, takeEffectForEdit
 * builds the base, overlay and merged bitmaps, shows them on the cell and, when saving, writes the
 * mask, thumbnails and render input in parallel jobs that it awaits before recycling. The notify
 * helpers pass results to every registered callback, and realRecoverFromLastEditState rebuilds a
 * cell's bitmaps from stored names and paths.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import android.widget.FrameLayout
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.StaticEditError
import com.calnonex.component.base.utils.BitmapUtil
import com.calnonex.component.staticedit.StaticEditComponentImpl
import com.calnonex.component.staticedit.StaticElementLayoutUtil
import com.calnonex.component.staticedit.param.LayerEditParam
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Calls editError on each callback from getParamEditCallbacks, in list order and on the caller's
 * thread; with no callbacks registered nothing happens.
 */
fun StaticEditComponentImpl.notifyEditError(editType: ActionType, error: StaticEditError) {
    getParamEditCallbacks().forEach {
        it.editError(editType, error)
    }
}

/**
 * Same fan-out as notifyEditError, calling finishEdit on each registered callback.
 */
fun StaticEditComponentImpl.notifyFinishEdit() {
    getParamEditCallbacks().forEach {
        it.finishEdit()
    }
}

/**
 * Same fan-out again, calling finishSave on each registered callback.
 */
fun StaticEditComponentImpl.notifyFinishSave() {
    getParamEditCallbacks().forEach {
        it.finishSave()
    }
}

/**
 * Non-saving twin of dispatchParamEdit: every edit gets false as its trailing flag, the end step
 * calls takeEffectForEdit with saveTag false and then runs paramEditNoIoFinishCoroutine.
 * VIDEO_SEGMENT, FACE_EFFECT and POSE_EFFECT are never applied here; each only advances to the
 * next type. Recursive skips pass no containFallback, so it is false by the time they reach the
 * null branch.
 */
fun StaticEditComponentImpl.dispatchParamEditNoIO(layerId: String, type: ActionType?, containFallback: Boolean = false) {
    Logger.info("edit_param", "Next action ${type?.name}")
    //分发编辑
    val layerParam = getEditParam().getLayerParam(layerId)
    when (type) {
        null -> {
            //流程结束
            Logger.info("edit_param", "layerId $layerId takeEffectForEdit start count = ${getSequenceIndex()}")
            // The end step runs in a new IO scope rather than getCoroutineScope, so that scope's
            // cancellation does not stop it. The order matters: the effect is applied first, then
            // the one-shot onFinish is invoked and cleared so it fires at most once, then the
            // layer parameters are reset, and only after that the finish coroutine runs on
            // getDispatcher.
            CoroutineScope(Dispatchers.IO).launch {
                // takeEffectForEdit can return early without rendering, but the lines after it
                // still run, so onFinish, the reset and the finish coroutine are reached in either
                // case.
                takeEffectForEdit(layerId, layerParam as LayerEditParam, false, containFallback)
                getOnFinish()?.invoke()
                setOnFinish(null)
                layerParam.setUnderline(false)
                layerParam.reset()
                withContext(getDispatcher()) {
                    paramEditNoIoFinishCoroutine(layerId)
                }
            }
        }
        // Each action branch launches its edit on getCoroutineScope and returns at once; the
        // trailing false matches the true that dispatchParamEdit passes to the same edit.
        ActionType.SEGMENT -> {
            getCoroutineScope().launch {
                cutOutEdit(layerId, layerParam.getSizeLevel(), false)
            }
        }
        ActionType.BG -> {
            getCoroutineScope().launch {
                bgEdit(layerId, layerParam.getGroupName(), false)
            }
        }
        ActionType.BOKEH -> {
            getCoroutineScope().launch {
                bokenEdit(
                    layerId,
                    layerParam.getBokehMode(),
                    layerParam.getBlendAmount(),
                    false
                )
            }
        }
        // For a floating grain amount, toInt truncates toward zero, so 2.9 is passed to blurEdit
        // as 2 and -0.5 as 0.
        ActionType.BLUR -> {
            getCoroutineScope().launch {
                blurEdit(
                    layerId,
                    layerParam.getBokehStyle(),
                    layerParam.getGrainAmount().toInt(),
                    false
                )
            }
        }
        ActionType.MULTIEXP -> {
            getCoroutineScope().launch {
                val outLineId = layerParam.getOutlineId()
                val vignetteAmount = layerParam.getVignetteAmount()
                val colorMatrix = layerParam.getColorMatrix()
                // An empty outline id means there is no second exposure to blend, so the step is
                // skipped by asking for the type after MULTIEXP and dispatching it from inside
                // this coroutine.
                if (outLineId.isEmpty()) {
                    val nextActionType = getEditParam().getNextActionType(layerId, ActionType.MULTIEXP)
                    dispatchParamEditNoIO(layerId, nextActionType)
                } else {
                    // This branch requires getOnePixelGroup() to return a view at the moment the
                    // coroutine runs, because the value is force-unwrapped.
                    doubleExposureEdit(
                        getOnePixelGroup()!!,
                        layerId,
                        outLineId,
                        vignetteAmount,
                        colorMatrix,
                        false
                    )
                }
            }
        }
        ActionType.FILTER,
        ActionType.FILTER_BUILT_IN -> {
            getCoroutineScope().launch {
                // The filter name is taken from getWatermarkId; the filter runs only when that id
                // is non-empty and the layer still has a cell view.
                val filterName = layerParam.getWatermarkId()
                val sharpness = layerParam.getSharpness()
                val cellView = getCellViewViaLayerId(layerId)
                if (filterName.isNotEmpty() && cellView != null) {
                    // Without the one-pixel group, a new FrameLayout built from the cell view's
                    // context is passed as the parent instead.
                    val parentView = getOnePixelGroup() ?: FrameLayout(cellView.context)
                    filterEdit(layerId, filterName, sharpness, parentView, false, layerParam.isStyled())
                } else {
                    val nextActionType = getEditParam().getNextActionType(layerId, ActionType.FILTER)
                    dispatchParamEditNoIO(layerId, nextActionType)
                }
            }
        }
        ActionType.OUTLINE -> {
            getCoroutineScope().launch {
                // The outline step only runs for visible text; hidden text is skipped and the
                // chain moves on to the type after OUTLINE.
                if (layerParam.isTextVisible()) {
                    var strokeType = layerParam.getStrokeType()
                    val text = layerParam.getLabel()
                    val scale = layerParam.getScale()
                    val rotation = layerParam.getRotation()
                    val colorAlpha = layerParam.getOpacity()
                    // The stroke colour comes from getFilterName and the alpha from getOpacity;
                    // all values reach strokeEdit unchanged.
                    val strokeColor = layerParam.getFilterName()
                    val fontValue = layerParam.getFontName()

                    strokeEdit(layerId, strokeType, text, scale, rotation, colorAlpha, strokeColor, fontValue, false)
                } else {
                    val nextActionType = getEditParam().getNextActionType(layerId, ActionType.OUTLINE)
                    dispatchParamEditNoIO(layerId, nextActionType)
                }
            }
        }
        ActionType.SPLITCOLORS -> {
            getCoroutineScope().launch {
                // Missing brightness, saturation or alpha default to 0, so a layer with none of
                // them set still runs splitColorEdit with zeros. Unlike the other branches, this
                // one has no skip path and no trailing flag.
                val brightness = layerParam.getBrightness() ?: 0.0f
                val saturation = layerParam.getSaturation() ?: 0f
                val alpha = layerParam.getAlpha() ?: 0f
                val watermarkId = layerParam.getWatermarkId()
                splitColorEdit(
                    layerId,
                    brightness,
                    saturation,
                    alpha,
                    watermarkId,
                    getOnePixelGroup()!!
                )
            }
        }
        else -> {
            // Other types are checked with isStEditAction on their raw type value. Such a step
            // runs only when the type is a parameter action and a border path is set; otherwise
            // the chain advances. A type that matches none of these checks leaves the when without
            // launching anything.
            if (isStEditAction(type.type)) {
                getCoroutineScope().launch {
                    val borderPath = layerParam.getBorderPath()
                    if ((!type.isNotParamAction()) && borderPath.isNotEmpty()) {
                        stEdit(layerId, layerParam, false)
                    } else {
                        val nextActionType = getEditParam().getNextActionType(layerId, type)
                        dispatchParamEditNoIO(layerId, nextActionType)
                    }
                }
            } else if (type == ActionType.VIDEO_SEGMENT) {
                val nextActionType = getEditParam().getNextActionType(layerId, ActionType.VIDEO_SEGMENT)
                dispatchParamEditNoIO(layerId, nextActionType)
            } else if (type == ActionType.FACE_EFFECT) {
                val nextActionType = getEditParam().getNextActionType(layerId, ActionType.FACE_EFFECT)
                dispatchParamEditNoIO(layerId, nextActionType)
            } else if (type == ActionType.POSE_EFFECT) {
                val nextActionType = getEditParam().getNextActionType(layerId, ActionType.POSE_EFFECT)
                dispatchParamEditNoIO(layerId, nextActionType)
            }
        }
    }
}

/**
 * Saving variant: every edit gets true as its trailing flag, and the end step calls
 * takeEffectForEdit with saveTag true and then paramEditFinishCoroutine. Apart from that flag and
 * the finish coroutine, it differs from dispatchParamEditNoIO only in VIDEO_SEGMENT, which runs
 * videoSegmentEdit when the layer has a category.
 */
fun StaticEditComponentImpl.dispatchParamEdit(layerId: String, type: ActionType?, containFallback: Boolean = false) {
    Logger.info("edit_param", "Next action ${type?.name}")
    //分发编辑
    val layerParam = getEditParam().getLayerParam(layerId)
    when (type) {
        null -> {
            //流程结束
            Logger.info("edit_param", "layerId $layerId takeEffectForEdit start count = ${getSequenceIndex()}")
            CoroutineScope(Dispatchers.IO).launch {
                // Skipped steps recurse without containFallback, so a true value passed by the
                // caller only reaches here when null is the first type dispatched.
                takeEffectForEdit(layerId, layerParam as LayerEditParam, true, containFallback)
                getOnFinish()?.invoke()
                setOnFinish(null)
                layerParam.setUnderline(false)
                layerParam.reset()
                withContext(getDispatcher()) {
                    paramEditFinishCoroutine(layerId)
                }
            }
        }
        ActionType.SEGMENT -> {
            getCoroutineScope().launch {
                cutOutEdit(layerId, layerParam.getSizeLevel(), true)
            }
        }
        ActionType.BG -> {
            getCoroutineScope().launch {
                bgEdit(layerId, layerParam.getGroupName(), true)
            }
        }
        ActionType.BOKEH -> {
            getCoroutineScope().launch {
                bokenEdit(
                    layerId,
                    layerParam.getBokehMode(),
                    layerParam.getBlendAmount(),
                    true
                )
            }
        }
        ActionType.BLUR -> {
            getCoroutineScope().launch {
                blurEdit(
                    layerId,
                    layerParam.getBokehStyle(),
                    layerParam.getGrainAmount().toInt(),
                    true
                )
            }
        }
        ActionType.MULTIEXP -> {
            getCoroutineScope().launch {
                val outLineId = layerParam.getOutlineId()
                val vignetteAmount = layerParam.getVignetteAmount()
                val colorMatrix = layerParam.getColorMatrix()
                if (outLineId.isEmpty()) {
                    val nextActionType = getEditParam().getNextActionType(layerId, ActionType.MULTIEXP)
                    dispatchParamEdit(layerId, nextActionType)
                } else {
                    doubleExposureEdit(
                        getOnePixelGroup()!!,
                        layerId,
                        outLineId,
                        vignetteAmount,
                        colorMatrix,
                        true
                    )
                }
            }
        }
        ActionType.FILTER,
        ActionType.FILTER_BUILT_IN -> {
            getCoroutineScope().launch {
                val filterName = layerParam.getWatermarkId()
                val sharpness = layerParam.getSharpness()
                val cellView = getCellViewViaLayerId(layerId)
                if (filterName.isNotEmpty() && cellView != null) {
                    val parentView = getOnePixelGroup() ?: FrameLayout(cellView.context)
                    filterEdit(layerId, filterName, sharpness, parentView, true, layerParam.isStyled())
                } else {
                    val nextActionType = getEditParam().getNextActionType(layerId, ActionType.FILTER)
                    dispatchParamEdit(layerId, nextActionType)
                }
            }
        }
        ActionType.OUTLINE -> {
            getCoroutineScope().launch {
                if (layerParam.isTextVisible()) {
                    var strokeType = layerParam.getStrokeType()
                    val text = layerParam.getLabel()
                    val scale = layerParam.getScale()
                    val rotation = layerParam.getRotation()
                    val colorAlpha = layerParam.getOpacity()
                    val strokeColor = layerParam.getFilterName()
                    val fontValue = layerParam.getFontName()

                    strokeEdit(layerId, strokeType, text, scale, rotation, colorAlpha, strokeColor, fontValue, true)
                } else {
                    val nextActionType = getEditParam().getNextActionType(layerId, ActionType.OUTLINE)
                    dispatchParamEdit(layerId, nextActionType)
                }
            }
        }
        ActionType.SPLITCOLORS -> {
            getCoroutineScope().launch {
                val brightness = layerParam.getBrightness() ?: 0.0f
                val saturation = layerParam.getSaturation() ?: 0f
                val alpha = layerParam.getAlpha() ?: 0f
                val watermarkId = layerParam.getWatermarkId()
                splitColorEdit(
                    layerId,
                    brightness,
                    saturation,
                    alpha,
                    watermarkId,
                    getOnePixelGroup()!!
                )
            }
        }
        else -> {
            if (isStEditAction(type.type)) {
                getCoroutineScope().launch {
                    val borderPath = layerParam.getBorderPath()
                    if ((!type.isNotParamAction()) && borderPath.isNotEmpty()) {
                        stEdit(layerId, layerParam, true)
                    } else {
                        val nextActionType = getEditParam().getNextActionType(layerId, type)
                        dispatchParamEdit(layerId, nextActionType)
                    }
                }
            } else if (type == ActionType.VIDEO_SEGMENT) {
                // An empty category means there is no video segmentation to do, so the step is
                // skipped; otherwise videoSegmentEdit is called directly on the caller's thread
                // rather than launched.
                if (layerParam.getCategory().isEmpty()) {
                    val nextActionType = getEditParam().getNextActionType(layerId, ActionType.VIDEO_SEGMENT)
                    dispatchParamEdit(layerId, nextActionType)
                } else {
                    videoSegmentEdit(layerId, true)
                }
            } else if (type == ActionType.FACE_EFFECT) {
                val nextActionType = getEditParam().getNextActionType(layerId, ActionType.FACE_EFFECT)
                dispatchParamEdit(layerId, nextActionType)
            } else if (type == ActionType.POSE_EFFECT) {
                val nextActionType = getEditParam().getNextActionType(layerId, ActionType.POSE_EFFECT)
                dispatchParamEdit(layerId, nextActionType)
            }
        }
    }
}

/**
 * Restores a layer's cell from what its parameters store, returning quietly when the layer has no
 * parameters or no cell view. The background comes from the background name, or from the fallback
 * name when that is empty. If the background loads, it is given to setCellP2Bitmaps, and a
 * non-blend cell shows its subtitle picture in place of the background when one loads. For the
 * listed AI action types, the stroke bitmap is restored as well.
 */
fun StaticEditComponentImpl.realRecoverFromLastEditState(layerId: String) {
    val layerEditParam = getEditParam().findLayerParam(layerId) ?: let {
        Log.d(getDirPath(), "Force finish CancelEdit for layerEditParam is null")
        return
    }
    val cellView = getCellViewViaLayerId(layerId) ?: let {
        Log.e(getDirPath(), "Force finish CancelEdit for CellView is null")
        return
    }
    var backgroundName = layerEditParam.getBackgroundName()
    if (backgroundName.isEmpty()) {
        backgroundName = layerEditParam.getFallbackName()
    }
    val backgroundLayerBitmap = StaticElementLayoutUtil.loadStaticBitmap(cellView.context, backgroundName)
    backgroundLayerBitmap?.let {
        // The trailing false is the same value takeEffectForEdit passes to setCellP2Bitmaps when
        // saveTag is off.
        setCellP2Bitmaps(cellView, backgroundLayerBitmap, false)
        // A blend cell shows the background directly; a non-blend cell uses the subtitle picture
        // when its id is set and the bitmap loads unrecycled, and the background otherwise.
        if (cellView.isBlend()){
            Logger.info(getDirPath(), "recover p2_1 = $backgroundLayerBitmap")
            cellView.setP2Bitmap(backgroundLayerBitmap)
        }else{
            val subtitlePicId = layerEditParam.getSubtitleId()
            val layerBitmap = if (subtitlePicId.isNotEmpty()) StaticElementLayoutUtil.loadStaticBitmap(cellView.context, subtitlePicId) else null
            if (layerBitmap == null || layerBitmap.isRecycled) {
                cellView.setP2Bitmap(backgroundLayerBitmap)
            } else {
                cellView.setP2Bitmap(layerBitmap)
                // Both loaded bitmaps are recycled as soon as the cell setters return: the
                // subtitle picture here and the background after the branch.
                layerBitmap.recycle()
            }
        }
        backgroundLayerBitmap.recycle()
    }

    // restore stroke bitmap
    if (layerEditParam.getActionType() == ActionType.CARTOON_3D.type || layerEditParam.getActionType() == ActionType.TEC_CARTOON_SMOOTH.type
        || layerEditParam.getActionType() == ActionType.TEC_CARTOON_3D.type || layerEditParam.getActionType() == ActionType.CLOUDALGO.type
        || layerEditParam.getActionType() == ActionType.GENDER_CHANGE.type || layerEditParam.getActionType() == ActionType.AGE_CHANGE.type
        || layerEditParam.getActionType() == ActionType.FACE_SWAP.type || layerEditParam.getActionType() == ActionType.AI_AND_SEGMENT.type
        || layerEditParam.getActionType() == ActionType.FACE_CARTOON_PIC.type) {
        // The stroke is restored only when the border path or the output path is empty; with both
        // set, the cell's stroke bitmap is left unchanged.
        if (layerEditParam.getBorderPath() == "" || layerEditParam.getOutputPath() == "") {
            // An unrecycled in-memory stroke is copied, so the cell receives its own mutable
            // ARGB_8888 bitmap and not the one held by the parameters.
            var strokeBmp: Bitmap? = layerEditParam.getStrokeBitmap()?.takeIf { !it.isRecycled }?.copy(Bitmap.Config.ARGB_8888, true)
            val strokeImgPath = layerEditParam.getStrokeImgPath()
            // With neither an in-memory stroke nor an image path, the cell's stroke is cleared.
            // Otherwise the image path is loaded only when there is no usable in-memory copy, so a
            // present copy always wins over the path.
            if (strokeBmp == null && strokeImgPath.isEmpty()) {
                // Cell stroke updates are launched on getCoroutineScope rather than applied
                // inline.
                getCoroutineScope().launch {
                    cellView.setStrokeBitmap(null)
                }
            } else {
                if ((strokeBmp == null || strokeBmp.isRecycled) && strokeImgPath.isNotEmpty()) {
                    strokeBmp = StaticElementLayoutUtil.loadStaticBitmap(cellView.context, strokeImgPath)
                }
                getCoroutineScope().launch {
                    cellView.setStrokeBitmap(strokeBmp)
                }
            }
        }
    }
}

/**
 * Builds the layer's final image. The base (p2_1, from the parameters or the layer path) may be
 * masked with the source bitmap to form the overlay p2. The two are combined by overlayBitmap into
 * a merged bitmap, which is shown on the cell. With saveTag, the mask, both thumbnails and the
 * render input are handled by parallel IO jobs. containFallback true skips applying the mask, so
 * p2 stays as stored in the parameters.
 */
suspend fun StaticEditComponentImpl.takeEffectForEdit(layerId: String, param: LayerEditParam, saveTag: Boolean, containFallback: Boolean = false) {
    // Without configOrNull or a cell view for the layer, nothing is rendered and nothing is saved.
    if(getConfigOrNull()==null) return
    val cellView = getCellViewViaLayerId(layerId) ?: return
    Logger.debug("edit_param", "layer $layerId`s takeEffect start////////////")
    // p2Bmp starts as the overlay kept in the parameters and may be replaced below by the masked
    // result or by a copy of the merged bitmap.
    var p2Bmp: Bitmap? = param.getP2Bitmap()
    var p2_1Bmp = param.getBitmap()
    // A missing or recycled in-memory base is reloaded from the layer path; if that also fails,
    // the function returns before touching the cell.
    if ((p2_1Bmp == null) || (p2_1Bmp.isRecycled)) {
        val layerPath = getEditParam().getLayerPath(layerId)
        if (layerPath.isNotEmpty()) {
            p2_1Bmp = StaticElementLayoutUtil.loadStaticBitmap(cellView.context, layerPath)
        }
    }

    if (p2_1Bmp == null || p2_1Bmp.isRecycled) {
        Logger.debug("edit_param", "$layerId p2_1 is not valid")
        return
    }

    // With no mask, segment, blend or stroke edit on record, the source bitmap is cleared, so
    // neither the mask save nor the mask step below uses it.
    if (!param.hasMaskEdit() && !param.hasSegmentEdit() && !param.hasBlendEdit() && !param.hasStrokeEdit()) {
        param.setSourceBitmap(null)
    }

    var maskBmp: Bitmap? = param.getSourceBitmap()

    //任务开始
    var taskP2_1Job: Deferred<Unit>? = null
    var taskP2Job: Deferred<Unit>? = null
    var taskRenderJob: Deferred<Unit>? = null
    var taskMaskJob: Deferred<Unit>? = null

    // The mask save runs in a detached scope; taskMaskJob is assigned right away and is awaited
    // at the end.
    CoroutineScope(Dispatchers.Default).apply {
        // Copied into a val so the async job saves this exact bitmap even though maskBmp is
        // reassigned further down.
        val maskToSave = maskBmp
        // Only an in-memory mask that is valid at this point is saved, and only when saving; a
        // mask loaded from the path below is not saved by this call.
        if (!saveTag || maskToSave == null || maskToSave.isRecycled) {
            return@apply
        }
        taskMaskJob = async(Dispatchers.IO) {
            maskBitmapSaveCoroutine(maskToSave)
        }
    }
    // When no valid mask is in memory, it is loaded from getPath and stored back as the source
    // bitmap, so later reads of the parameters find it.
    if (((maskBmp == null) || (maskBmp!!.isRecycled)) && param.getPath().isNotEmpty()) {
        maskBmp = StaticElementLayoutUtil.loadStaticBitmap(cellView.context, param.getPath())
        param.setSourceBitmap(maskBmp)
    }

    // applyMask works on a mutable copy that is recycled right after, so the stored source bitmap
    // is never handed to applyMask.
    if (maskBmp != null && !maskBmp!!.isRecycled && !containFallback) {
        val tempBmp = maskBmp!!.copy(Bitmap.Config.ARGB_8888, true)
        p2Bmp = BitmapUtil.applyMask(p2_1Bmp, tempBmp)
        BitmapUtil.recycleBitmaps(tempBmp)
    }

    val thumbDir = getThumbDir()
    // With a valid overlay, the merged bitmap is an ARGB_8888 copy of overlayBitmap(base,
    // overlay); without one, it is a mutable copy of the base alone. Either way, newAllMergeBmp is
    // a new bitmap that this function recycles at the end.
    val newAllMergeBmp = if (p2Bmp != null && !p2Bmp!!.isRecycled) {
        val allMerge = overlayBitmap(p2_1Bmp, p2Bmp!!)
        if (allMerge.isRecycled) {
            null
        } else {
            allMerge.copy(Bitmap.Config.ARGB_8888, true)
        }
    } else {
        // The base is checked again before copying. If it has been recycled since the first check,
        // it is reloaded from the layer path, and if that fails the function returns.
        if (p2_1Bmp!!.isRecycled) {
            val layerPath = getEditParam().getLayerPath(layerId)
            if (layerPath.isNotEmpty()) {
                p2_1Bmp = StaticElementLayoutUtil.loadStaticBitmap(cellView.context, layerPath)
            }
        }
        if (p2_1Bmp == null || p2_1Bmp!!.isRecycled) {
            Logger.debug("edit_param", "$layerId p2_1 is not valid")
            return
        }
        p2_1Bmp!!.copy(p2_1Bmp!!.config, true)
    }
    if (newAllMergeBmp == null || newAllMergeBmp.isRecycled) {
        Logger.debug("edit_param", "$layerId newBmp is not valid")
        return
    }

    // A blend cell takes a copy of the merged bitmap as p2, and so does any cell whose p2 is
    // missing or recycled, so the save and render jobs below receive a usable p2.
    if (cellView.isBlend()) {
        p2Bmp = newAllMergeBmp.copy(newAllMergeBmp.config, true)
    }
    if (p2Bmp == null || p2Bmp!!.isRecycled) {
        p2Bmp = newAllMergeBmp.copy(newAllMergeBmp.config, true)
    }

    // When saving, the merged-bitmap thumbnail, the p2 thumbnail and the render update run
    // concurrently on IO. The stroke image path is set on the cell without waiting for them.
    if (saveTag) {
        // These three jobs run in a detached scope but are assigned right away, so the awaits
        // before the recycle wait for them.
        CoroutineScope(Dispatchers.Default).apply {
            //1.保存缩略图
            taskP2_1Job = async(Dispatchers.IO) {
                thumbValidP2_1SaveCoroutine(layerId, thumbDir, newAllMergeBmp, param)
            }
            taskP2Job = async(Dispatchers.IO) {
                thumbValidP2SaveCoroutine(layerId, thumbDir, p2Bmp, param)
            }

            //2.更新引擎传参
            taskRenderJob = async(Dispatchers.IO){
                validP2RenderCoroutine(param, cellView, p2Bmp)
            }
        }
        cellView.setStrokeImgPath(param.getStrokeImgPath())
    }

    // A blend cell displays the merged bitmap. Other cells display p2 and receive the merged
    // bitmap through setCellP2Bitmaps, together with saveTag.
    if (cellView.isBlend()) {
        Logger.info("edit_param", "$layerId Layer is blend")
        cellView.setP2Bitmap(newAllMergeBmp)
    } else {
        Logger.info("edit_param", "$layerId Layer not blend")
        cellView.setP2Bitmap(p2Bmp)
        setCellP2Bitmaps(cellView, newAllMergeBmp, saveTag)
    }

    // A valid stroke bitmap from the parameters is shown as a separate ARGB_8888 copy, so the cell
    // never holds the parameters' own instance.
    val strokeBmp: Bitmap? = param.getStrokeBitmap()
    if (strokeBmp != null && !strokeBmp.isRecycled) {
        Logger.info("edit_param", "Layer $layerId`s stroke bitmap")
        cellView.setStrokeBitmap(param.getStrokeBitmap()!!.copy(Bitmap.Config.ARGB_8888, true))
    }

    // For these AI-generated types, a set border or output path clears the stroke. This check runs
    // after the stroke assignment above, so it overrides it.
    if ((param.getActionType() == ActionType.CARTOON_3D.type || param.getActionType() == ActionType.TEC_CARTOON_SMOOTH.type
            || param.getActionType() == ActionType.TEC_CARTOON_3D.type || param.getActionType() == ActionType.CLOUDALGO.type
            || param.getActionType() == ActionType.AI_AND_SEGMENT.type
            || param.getActionType() == ActionType.GENDER_CHANGE.type || param.getActionType() == ActionType.AGE_CHANGE.type
            || param.getActionType() == ActionType.GAN_STYLE.type
            || param.getActionType() == ActionType.FACE_SWAP.type
            || param.getActionType() == ActionType.FACE_CARTOON_PIC.type)
        && (!TextUtils.isEmpty(param.getBorderPath()) || !TextUtils.isEmpty(param.getOutputPath()))
    ) {
        cellView.setStrokeBitmap(null)
    }
    // These awaits run before newAllMergeBmp is recycled, so no save or render still reads it.
    taskRenderJob?.await()
    taskP2Job?.await()
    taskP2_1Job?.await()
    taskMaskJob?.await()
    BitmapUtil.recycleBitmaps(newAllMergeBmp)
    Logger.debug("edit_param", "Layer $layerId`s takeEffect finish///////////////////////////")
}
