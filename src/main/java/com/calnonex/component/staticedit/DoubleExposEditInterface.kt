/*
 * Runs a filter over a source bitmap through the shared filter component, then records the result
 * on a layer in editParam and marks that layer's action as MULTIEXP. applyFilterWithMask and
 * doubleExposure both drop a result when the task uid no longer matches the static edit
 * component's current uid for the layer; otherwise they pass the bitmap to
 * saveMultiExpResultAsync. That method can write a JPEG under thumbDir on the IO dispatcher, then
 * updates the layer on the main dispatcher before calling back. buildEditParam reloads a layer's
 * bitmaps from saved paths, and saveNewDoubleExposureBmpAsync stores a replacement result file.
 */
package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.common.utils.Logger
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.effect.layer.FilterLayerParam
import com.calnonex.component.base.component.effect.layer.MaskLayerProperties
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.BitmapUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface DoubleExposEditInterface: StaticEditOps {

    /**
     * Applies filterPath with maskBitmap at strength 1.0 and an identity matrix; finishBlock gets
     * the layer id, a success flag and the caller's task uid.
     */
    fun applyFilterWithMask(
        taskUid: String?,
        cellView: IStaticCellView,
        actions: ArrayList<IAction>,
        action: IAction,
        sourceBitmap: Bitmap,
        maskBitmap: Bitmap,
        filterPath: String,
        finishBlock: (String, ActionResult, String?) -> Unit
    ) {
        val multiexpComponent = ComponentFactory.instance.getFilterComponent()!!
        // identity colour matrix
        val mat: FloatArray = floatArrayOf(
            1.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 1.0f
        )

        multiexpComponent.applyFilter(
            Filter(context, filterPath),
            sourceBitmap,
            1.0f,
            Pair("mat", mat),
            Pair("mask", maskBitmap)
        ) { multiexpBitmap ->
            if (taskUid != ComponentFactory.instance.getStaticEditComponent()!!.getTaskUid(cellView.getLayerId())) {
                // A stale task reports failure without touching the layer or releasing the
                // component.
                finishBlock(cellView.getLayerId(), ActionResult(false, action), taskUid)
                return@applyFilter
            }


            // The component is released, paused and reset only for a current result, before that
            // result is stored.
            multiexpComponent?.release()
            multiexpComponent?.pause()
            multiexpComponent?.reset()

            // strength is null here, so the stored intensity becomes 0.0f; isNeedIOResult keeps
            // its default of true, so a JPEG is written.
            saveMultiExpResultAsync(cellView.getLayerId(), filterPath, null, mat, multiexpBitmap, finishBlock = {
                finishBlock(cellView.getLayerId(), ActionResult(true, action), taskUid)
            })

        }
    }

    /**
     * Resets and reattaches the filter component to viewGroup, loads the layer's mask if it has
     * one and runs the filter through editStateHolder; finishBlock receives the uid that
     * editStateHolder returns.
     */
    fun doubleExposure(taskUid: String?, context: Context,viewGroup: ViewGroup, layId: String, filterPath: String, strength: Float, sourceBmp: Bitmap,
                              mat: FloatArray, isNeedIOResult: Boolean, finishBlock: (String?) -> Unit){
        // The component is released, paused and reset before it is attached, so each run starts on
        // the given view group.
        resetComponent(viewGroup)
        val layer = editParam!!.getLayerProperties(layId)
        // An empty mask path gives a null mask, which is passed on as the param's resultBitmap.
        val maskBitmap =  if (layer.getMaskPath().isEmpty()) null else StaticElementLayoutUtil.loadStaticBitmap(context, layer.getMaskPath())

        val param = FilterLayerParam(sourceBmp, context,taskUid,layId).apply {
            filterId = filterPath
            alpha = strength
            resultBitmap = maskBitmap
            colorMatrix = mat
        }
        Logger.log("edit_param", "Ready to do Double Exposure")
        editStateHolder!!.processFilter(param) { resultBmp, _taskUid ->
            if (_taskUid != ComponentFactory.instance.getStaticEditComponent()!!.getTaskUid(layId)) {
                // A stale result is recycled here, since it is never stored on the layer.
                BitmapUtil.recycleBitmaps(resultBmp)
                finishBlock(_taskUid)
                return@processFilter
            }

            saveMultiExpResultAsync(layId, filterPath, strength, mat, resultBmp, isNeedIOResult, finishBlock = {
                finishBlock(_taskUid)
            })
        }
    }

    /**
     * Stores the filter settings and the result bitmap on the layer. With isNeedIOResult the
     * bitmap is first saved as "<thumbDir>thumb_multi_exp_p2_1_<millis>.jpg" on the IO dispatcher
     * and that path is recorded; without it the update runs at once on the caller's thread and the
     * multi-exposure path is not changed. A null filterPath becomes "" and a null strength 0.0f.
     */
    fun saveMultiExpResultAsync(
        layerId: String,
        filterPath: String?,
        strength: Float?,
        mat: FloatArray,
        resultBmp: Bitmap,
        isNeedIOResult: Boolean = true,
        finishBlock: (() -> Unit)?
    ) {
        // With no thumbDir the layer is left unchanged, but finishBlock still runs so the caller
        // is not left waiting.
        val prePath = thumbDir ?: kotlin.run {
            finishBlock?.invoke()
            return
        }

        if (isNeedIOResult) {
            CoroutineScope(Dispatchers.IO).launch {
                //保存多重曝光生成的图，存到LayerProperty中
                val newP2_1Path = if (isNeedIOResult) saveTempBitmap(resultBmp, "${prePath}thumb_multi_exp_p2_1_${System.currentTimeMillis()}.jpg") else ""

                // The layer and editParam are updated on the main dispatcher, after the file write
                // has finished.
                withContext(Dispatchers.Main) {
                    val layer = editParam!!.getLayerProperties(layerId)
                    layer.setLutPath(filterPath ?: "")
                    layer.setIntensity(strength ?: 0.0f)
                    layer.setColorMatrix(mat)

                    layer.setBitmap(resultBmp)
                    layer.setMultiExpPath(newP2_1Path)
                    editParam!!.setLayerProperties(layerId, layer)
                    editParam!!.setAction(layerId, ActionType.MULTIEXP)
                    finishBlock?.invoke()
                }
            }
        } else {
            val layer = editParam!!.getLayerProperties(layerId)
            layer.setLutPath(filterPath ?: "")
            layer.setIntensity(strength ?: 0.0f)
            layer.setColorMatrix(mat)

            layer.setBitmap(resultBmp)
            editParam!!.setLayerProperties(layerId, layer)
            editParam!!.setAction(layerId, ActionType.MULTIEXP)
            finishBlock?.invoke()
        }
    }

    private fun resetComponent(group: ViewGroup) {
        val multiexpComponent = ComponentFactory.instance.getFilterComponent()
        multiexpComponent?.release()
        multiexpComponent?.pause()
        multiexpComponent?.reset()
        multiexpComponent?.attachView(group, true, null)
    }

    /**
     * Rebuilds a layer's bitmaps from disk: the MULTIEXP result, the foreground (reloaded from the
     * mask path when missing or recycled) and the overlay. Returns null when no cell view has this
     * id or the result cannot be loaded.
     */
    fun buildEditParam(layerId: String): MaskLayerProperties? {
        val cellView  = getCellViewViaLayerId(layerId) ?: return null
        val layer = editParam!!.getLayerProperties(layerId)
        val context = cellView.getContext()
        val resultPath = editParam!!.getLayerPath(layerId, ActionType.MULTIEXP)
        val resultBitmap = StaticElementLayoutUtil.loadStaticBitmap(context, resultPath)
        var fg = layer.getForegroundBitmap()
        if (fg == null || fg.isRecycled) {
            fg = StaticElementLayoutUtil.loadStaticBitmap(context, layer.getMaskPath())
        }
        // This check comes after the foreground load, so a missing result still causes that load,
        // but the layer is left unchanged.
        resultBitmap ?: return null
        layer.setBitmap(resultBitmap)
        layer.setForegroundBitmap(fg)
        val bg = layer.getBgPath()
        // When the background path is empty or equals the result path, the result bitmap is reused
        // instead of being loaded again; for example, bg "" gives overlay = resultBitmap.
        val bgBitmap = if (resultPath == bg || bg.isEmpty()) resultBitmap else StaticElementLayoutUtil.loadStaticBitmap(context, bg)
        layer.setOverlayBitmap(bgBitmap)
        return layer as MaskLayerProperties
    }

    /**
     * Writes a new result JPEG and records its path on the layer. Unlike saveMultiExpResultAsync,
     * it calls neither setLayerProperties nor setAction, and it sets the path from the IO
     * coroutine before finishBlock runs on the main dispatcher.
     */
    fun saveNewDoubleExposureBmpAsync(layerId: String, doubleExposureBmp: Bitmap, finishBlock: () -> Unit) {
        val prePath = thumbDir ?: kotlin.run {
            finishBlock()
            return
        }
        // The layer is fetched on the caller's thread but changed later inside the IO coroutine.
        val layer = editParam!!.getLayerProperties(layerId)
        CoroutineScope(Dispatchers.IO).launch {
            val dstPath = "${prePath}thumb_multi_exp_p2_1_${System.currentTimeMillis()}.jpg"
            saveTempBitmap(doubleExposureBmp, dstPath)
            layer.setMultiExpPath(dstPath)
            Logger.log("edit_param", "update Layer: $layerId`s double exposure result:$dstPath")

            withContext(Dispatchers.Main) {
                finishBlock()
            }
        }
    }
}
