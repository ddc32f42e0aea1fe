/*
 * Runs a split-color filter on a source bitmap through the graphic component from
 * ComponentFactory, and records the result on a layer's edit properties. applyEditParam first
 * re-attaches the component to a view group. It then filters with the stored angle, spread and
 * color under a mask. If the task uid still matches the layer's current one, it saves the result
 * off the main thread and writes it into the layer through updateLayerParams on the main thread.
 * getEditLayer rebuilds a layer's bitmaps from memory or disk, and saveNewSplitColorBmpAsync only
 * writes a new result file and records its path.
 */
package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.common.utils.Logger
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.effect.SplitColorEditParam
import com.calnonex.component.base.component.effect.layer.SkyLayerProperties
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.BitmapUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 分色调色（Split Colors，即 p2_1 分色效果）
 *
 * 负责 p2_1 分色的参数管理、滤镜调用和编辑参数持久化。
 */
interface SplitColorEditInterface : StaticEditOps {

    /** 按 [action] 中的角度、范围、颜色对原图做分色，结果连同 taskUid 一起回调 */
    fun applySplitColorsAction(
        taskUid: String?,
        cellView: IStaticCellView,
        action: IAction,
        filterPath: String,
        sourceBitmap: Bitmap,
        maskBitmap: Bitmap?,
        finishBlock: (Bitmap, String?) -> Unit
    ) {
        // Each parameter is a one-element float array keyed by name; the !! on angle, spread and
        // color throws before filtering if the action lacks any of them.
        val params = arrayListOf<Pair<String, FloatArray>>()
        params.add(Pair("angle", floatArrayOf(action.angle!!)))
        params.add(Pair("spread", floatArrayOf(action.spread!!)))
        params.add(Pair("color", floatArrayOf(action.color!!)))
        // Throws if the factory has no graphic component. Unlike applyEditParam, the filter runs
        // at fixed strength 1.0, the mask may be null, and taskUid is only passed through to the
        // callback.
        val splitColorsComponent = ComponentFactory.instance.getGraphicComponent()!!
        splitColorsComponent.applyFilter(
            Filter(cellView.context, filterPath),
            sourceBitmap, 1.0f, params, Pair("mask", maskBitmap)
        ) { splitColorsBitmap ->
            finishBlock(splitColorsBitmap, taskUid)
        }
    }

    fun applyEditParam(
        taskUid: String?,
        context: Context,
        viewGroup: ViewGroup,
        layId: String,
        scEditParam: SplitColorEditParam,
        sourceBmp: Bitmap,
        maskBitmap: Bitmap,
        finishBlock: (String?) -> Unit,
    ) {
        // If the component is null, nothing is filtered and finishBlock is never called.
        val splitColorsComponent = ComponentFactory.instance.getGraphicComponent()
        // Stops, releases and resets the component and attaches it to viewGroup before this filter
        // starts.
        resetSplitColorViews(viewGroup)
        val filter = com.cydelor.mediabridgelib.bean.Filter(context, scEditParam.path)
        // The local names are crossed, but the pairs below still end up as angle = scAngle, spread
        // = scSpread, color = scColor.
        val angleArray = floatArrayOf(scEditParam.scColor)
        val spreadArray = floatArrayOf(scEditParam.scSpread)
        val colorArray = floatArrayOf(scEditParam.scAngle)
        val params = arrayListOf<Pair<String, FloatArray>>()
        params.add(Pair("angle", colorArray))
        params.add(Pair("spread", spreadArray))
        params.add(Pair("color", angleArray))
        splitColorsComponent?.let {
            splitColorsComponent.applyFilter(
                filter,
                sourceBmp, scEditParam.strength, params, Pair("mask", maskBitmap)
            ) { scBmp ->
                splitColorsComponent.stop()
                splitColorsComponent.release()
                splitColorsComponent.reset()
                // 不相等说明已经有新的任务了，不进行后续操作，这里只回调 taskUid
                val s = taskUid
                // A later call that changed the layer's registered uid makes this result stale, so
                // the bitmap is recycled and only the callback runs, leaving the layer untouched.
                // Throws if there is no static edit component.
                if (s != ComponentFactory.instance.getStaticEditComponent()!!.getTaskUid(layId)) {
                    BitmapUtil.recycleBitmaps(scBmp)
                    finishBlock(taskUid)
                    return@applyFilter
                }
                // needSave is true here, so a thumbnail file is written whenever thumbDir is set.
                saveSplitColorsResultAsync(layId, scEditParam, scBmp, true) {
                    finishBlock(taskUid)
                }

            }
        }
    }

    fun getEditLayer(layerId: String): SkyLayerProperties? {
        // Returns null when no cell view is found for the layer.
        val cellView = getCellViewViaLayerId(layerId)
            ?: return null
        val layer = editParam!!.getLayerProperties(layerId)
        val context = cellView.context
        var highlightBitmap = layer.getBitmap()
        // Falls back to the file stored for the SPLITCOLORS action when the cached bitmap is
        // missing or recycled.
        if (highlightBitmap == null || highlightBitmap.isRecycled) {
            highlightBitmap =
                StaticElementLayoutUtil.loadStaticBitmap(context, editParam!!.getLayerPath(layerId, ActionType.SPLITCOLORS))
        }
        var foregroundBitmap = layer.getForegroundBitmap()
        if (foregroundBitmap == null || foregroundBitmap.isRecycled) {
            foregroundBitmap = StaticElementLayoutUtil.loadStaticBitmap(context, layer.getMaskPath())
        }
        // Only the highlight bitmap is required; the foreground may stay null. Loaded bitmaps are
        // set back on the layer, so the next call can skip the disk load.
        highlightBitmap ?: return null
        layer.setBitmap(highlightBitmap)
        layer.setForegroundBitmap(foregroundBitmap)
        return layer
    }

    /** 保存 SplitColors 结果（带线程切换） */
    fun saveSplitColorsResultAsync(
        layerId: String,
        editParam: SplitColorEditParam,
        splitColorsBitmap: Bitmap,
        needSave: Boolean,
        finishBlock: (() -> Unit)?
    ) {
        // GlobalScope ties this work to no screen's lifetime. Inside, editParam means the
        // parameter, not the interface property that updateLayerParams uses.
        GlobalScope.launch {
            val p2LayerPath = thumbDir
            var filterP2_1_path = ""
            // If needSave is false or thumbDir is null, the path stays empty and updateLayerParams
            // keeps the layer's earlier split-colors path.
            if (needSave && p2LayerPath != null) {
                // The millisecond timestamp gives each save its own file name unless two saves
                // fall in the same millisecond.
                val scP21Path = "${p2LayerPath}thumb_sc_p2_1_${System.currentTimeMillis()}.jpg"
                filterP2_1_path = saveTempBitmap(splitColorsBitmap, scP21Path)
            }
            withContext(Dispatchers.Main) {
                // NOTE: 确保在主线程中更新
                updateLayerParams(
                    layerId, splitColorsBitmap, editParam.path, filterP2_1_path,
                    editParam.strength, editParam.scAngle, editParam.scColor, editParam.scSpread, true
                )
                // Runs on the main thread, after the layer has been updated.
                finishBlock?.invoke()
            }
        }
    }

    fun updateLayerParams(
        layerId: String,
        p2_1Bmp: Bitmap,
        filterPath: String,
        p2_1Path: String,
        splitColorsHighlightRadius: Float,
        kSplitColorsSaturation: Float,
        kSplitColorsContrast: Float,
        kSplitColorsHue: Float,
        scSelected: Boolean
    ) {
        // Reads the layer's properties, changes them, then stores them back and marks the layer's
        // action as SPLITCOLORS; the callers here invoke it on the main thread.
        val layer = editParam!!.getLayerProperties(layerId)
        layer.setBitmap(p2_1Bmp)
        layer.setMaskKey(filterPath)
        layer.setGlowEnabled(scSelected)
        if (p2_1Path.isNotEmpty()) {
            layer.setSplitColorsPath(p2_1Path)
        }
        // As called from saveSplitColorsResultAsync, strength goes to intensity, and angle, color
        // and spread go to foreground saturation, contrast and brightness respectively.
        layer.setIntensity(splitColorsHighlightRadius)
        layer.setForegroundSaturation(kSplitColorsSaturation)
        layer.setForegroundContrast(kSplitColorsContrast)
        layer.setForegroundBrightness(kSplitColorsHue)
        editParam!!.setLayerProperties(layerId, layer)
        editParam!!.setAction(layerId, ActionType.SPLITCOLORS)
    }

    /** 在 IO 线程保存 p2_1 图并记录路径，完成后切回主线程回调 */
    fun saveNewSplitColorBmpAsync(
        layerId: String,
        splitColorsBitmap: Bitmap,
        finishBlock: () -> Unit,
    ) {
        // Without thumbDir nothing is saved, and finishBlock runs at once on the caller's thread.
        val prePath = thumbDir ?: return run {
            finishBlock.invoke()
        }
        // sc特效结果保存到本地
        val editParam = editParam!!.getLayerProperties(layerId)
        CoroutineScope(Dispatchers.IO).launch {
            // 存储到本地
            val scP21Path = "${prePath}thumb_sc_p2_1_${System.currentTimeMillis()}.jpg"
            saveTempBitmap(splitColorsBitmap, scP21Path)
            // Only the split-colors path on this properties object changes; the bitmap and action
            // are left as they are and setLayerProperties is not called.
            editParam.setSplitColorsPath(scP21Path)
            Logger.log("edit_param", "update Layer: $layerId`s SplitColor result:$scP21Path")

            withContext(Dispatchers.Main) {
                finishBlock()
            }
        }
    }

    /**
     * The component is stopped, released and reset before being attached to group, in that order.
     */
    private fun resetSplitColorViews(group: ViewGroup) {
        val splitColorsComponent = ComponentFactory.instance.getGraphicComponent()
        splitColorsComponent?.stop()
        splitColorsComponent?.release()
        splitColorsComponent?.reset()
        splitColorsComponent?.attachView(group, true, null)
    }
}
