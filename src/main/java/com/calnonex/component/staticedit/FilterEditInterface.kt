/*
 * Runs filter rendering for a static-edit layer and records the result in that layer's properties.
 * There are two ways to render. renderFilterOnePixel uses editStateHolder.processView with a
 * ViewLayerParam in a one-pixel container. handleLayerDefaultFilter uses the decoration
 * component's applyFilter. Both callbacks drop results whose task id no longer matches
 * staticEditComponent.getTaskUid for the layer, then save the bitmap under thumbDir on
 * Dispatchers.IO and call updateLayerFilter on Dispatchers.Main. getLayerParamWithFilter later
 * reads those properties back, reloading bitmaps from the stored paths when a thumbnail is wanted.
 */
package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.common.utils.Logger
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.effect.layer.ImageLayerProperties
import com.calnonex.component.base.component.effect.layer.ViewLayerParam
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.utils.BitmapUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface FilterEditInterface : StaticEditOps {

    /**
     * finishBlock receives taskId on every exit, whether the result is stale, empty or stored, so
     * callers can match each completion to its request. isNeedIOResult is passed on as needIOSave.
     */
    fun renderFilterOnePixel(
        path: String?,
        layId: String,
        filterPath: String,
        strength: Float,
        onePixelGroup: ViewGroup,
        shadowEnabled: Boolean,
        context: Context,
        bgBmp: Bitmap,
        mThumbnailBmp: Bitmap?,
        isNeedIOResult: Boolean,
        finishBlock: ((String?) -> Unit),
    ) {
        // 初始化容器
        prepareOnePixelGroup(onePixelGroup)

        // [ 使用ViewLayerParam渲染图层 ]
        val layerParam = ViewLayerParam(bgBmp, context, path, layId)
        // The filter strength becomes the layer opacity and shadowEnabled becomes its visibility,
        // while filterPath serves as the view id.
        layerParam.opacity = strength
        layerParam.visible = shadowEnabled
        layerParam.container = onePixelGroup
        layerParam.viewId = filterPath
        layerParam.previewBitmap = mThumbnailBmp

        // editStateHolder must be set before this call, or the !! throws.
        editStateHolder!!.processView(layerParam) { bmp, taskId ->
            onePixelGroup.removeAllViews()
            // 是否在最新的任务结果, 否则丢弃
            if (taskId != ComponentFactory.instance().staticEditComponent!!.getTaskUid(layId)) {
                // A stale bitmap is recycled here because no later step uses it. For example, a
                // result for task "a" that arrives after the layer's current uid has become "b" is
                // dropped.
                BitmapUtil.recycleBitmaps(bmp)
                finishBlock.invoke(taskId)
                return@processView
            }
            // 没有结果图则直接结束
            if (bmp == null) {
                finishBlock.invoke(taskId)
                return@processView
            }
            // 记录滤镜结果
            saveFilterResultAsync(layId, filterPath, strength, bmp, isNeedIOResult) {
                finishBlock.invoke(taskId)
            }
        }
    }

    /**
     * editParam must be non-null. The properties are fetched, changed and written back with
     * setLayerProperties before the action is set. An empty p2_1Path leaves any cartoon path
     * already stored untouched, and needClearImaLayer is the value passed to setShadowEnabled.
     */
    fun updateLayerFilter(
        layerId: String,
        p2_1Bmp: Bitmap,
        filterPath: String,
        p2_1Path: String,
        strength: Float,
        needClearImaLayer: Boolean
    ) {
        val imageLayerParam = editParam!!.getLayerProperties(layerId).apply {
            setBitmap(p2_1Bmp)
            setMaskKey(filterPath)
            setShadowEnabled(needClearImaLayer)
            if (p2_1Path.isNotEmpty()) { setCartoonPath(p2_1Path) }
            setFilterStrength(strength)
        }

        editParam!!.setLayerProperties(layerId, imageLayerParam)
        // Tags the layer with ActionType.FILTER, the same action type that getLayerParamWithFilter
        // passes to getLayerPath.
        editParam!!.setAction(layerId, ActionType.FILTER)
    }

    /**
     * 保存滤镜结果并更新图层参数
     * @param needIOSave: 为true时在IO线程保存结果图, 否则直接在当前线程更新
     */
    fun saveFilterResultAsync(
        layerId: String,
        filterPath: String,
        strength: Float,
        filterBitmap: Bitmap,
        needIOSave: Boolean,
        finishBlock: (() -> Unit)?
    ) {
        // With needIOSave false nothing is written, and an empty path keeps the stored cartoon
        // path. The IO branch names the file from the clock plus 20, so 1000 ms gives
        // thumb_filter_p2_1_1020.jpg. If thumbDir is null the path is empty, but the update still
        // runs.
        if (needIOSave) {
            CoroutineScope(Dispatchers.IO).launch {
                val param = thumbDir
                // 保存结果图
                val filterP2_1_path = if (needIOSave && param != null) saveTempBitmap(filterBitmap,
                    param + "thumb_filter_p2_1_" + (System.currentTimeMillis() + 20) + ".jpg"
                ) else ""
                // 回到主线程更新参数
                withContext(Dispatchers.Main) {
                    // Both the update and finishBlock run on the main thread after the save has
                    // returned, so finishBlock sees the updated properties.
                    updateLayerFilter(layerId, filterBitmap, filterPath, filterP2_1_path, strength, true)
                    finishBlock?.invoke()
                }
            }
        } else {
            updateLayerFilter(layerId, filterBitmap, filterPath, "", strength, true)
            finishBlock?.invoke()
        }
    }

    fun handleLayerDefaultFilter(
        taskUid: String?, layerId: String, shadowEnabled: Boolean,
        filterPath: String, sourceBitmap: Bitmap,
        strength: Float, finishBlock: (String?) -> Unit,
    ) {
        val decorationComponent = ComponentFactory.instance().decorationComponent!!
        val filter = Filter(context, filterPath, false)
        decorationComponent.applyFilter(
            true,
            filter,
            sourceBitmap,
            strength
        ) { filterBmp ->
            // 是否在最新的任务结果, 否则丢弃
            if (taskUid != ComponentFactory.instance().staticEditComponent!!.getTaskUid(layerId)) {
                // As in renderFilterOnePixel, finishBlock gets taskUid whether the result is
                // stale, empty or stored.
                finishBlock(taskUid)
                return@applyFilter
            }
            // 没有结果图则直接结束
            if (filterBmp == null) {
                finishBlock(taskUid)
                return@applyFilter
            }
            // 记录滤镜结果
            CoroutineScope(Dispatchers.IO).launch {
                // If thumbDir is null, no file is written and orEmpty turns the path into an empty
                // string, so updateLayerFilter keeps the existing cartoon path.
                val filterP2_1_path = thumbDir?.let { it + "thumb_filter_p2_1_" + System.currentTimeMillis() + ".jpg" }
                // 保存结果图
                val savedP2_1_path = filterP2_1_path?.let { saveTempBitmap(filterBmp, it) }.orEmpty()
                // 回到主线程更新参数
                withContext(Dispatchers.Main) {
                    // filter.path is stored as the mask key instead of filterPath, and the
                    // caller's shadowEnabled is kept, where saveFilterResultAsync passes true.
                    updateLayerFilter(layerId, filterBmp, filter.path, savedP2_1_path, strength, shadowEnabled)
                    finishBlock(taskUid)
                }
            }
        }
    }

    /**
     * Returns null when no cell view exists for the layer or, in thumb mode, when the filter
     * bitmap cannot be loaded. In thumb mode the overlay falls back to the filter bitmap when the
     * background path is empty or equals the filter path, so the same file is not loaded twice.
     */
    fun getLayerParamWithFilter(layerId: String, thumb: Boolean): ImageLayerProperties? {
        val cellView = getCellViewViaLayerId(layerId) ?: return null
        val imageLayerParam = editParam!!.getLayerProperties(layerId)
        // The cast assumes the stored properties are ImageLayerProperties, and any other type
        // throws ClassCastException.
        if (!thumb) return imageLayerParam as ImageLayerProperties
        val appContext = cellView.context
        val filterPath = editParam!!.getLayerPath(layerId, ActionType.FILTER)
        val thumbBmp = StaticElementLayoutUtil.loadStaticBitmap(appContext, filterPath) ?: return null
        imageLayerParam.setBitmap(thumbBmp)
        val overlayPath = imageLayerParam.getBgPath()
        // 如果没有单独的结果图就用Filter图代替
        if (filterPath == overlayPath || overlayPath.isEmpty()) {
            imageLayerParam.setOverlayBitmap(thumbBmp)
        } else {
            imageLayerParam.setOverlayBitmap(StaticElementLayoutUtil.loadStaticBitmap(appContext, overlayPath))
        }
        return imageLayerParam as ImageLayerProperties
    }

    /**
     * 在IO线程保存滤镜结果图并记录路径, 完成后在主线程回调
     */
    fun saveNewFilterBmpAsync(layerId: String, filterBmp: Bitmap, finishBlock: () -> Unit) {
        // A null thumbDir ends the call at once by invoking finishBlock, with nothing saved.
        val prePath = thumbDir ?: return run {
            finishBlock.invoke()
        }
        // The properties object is fetched on the calling thread, and its cartoon path is then set
        // from the IO coroutine once the save has returned.
        val imageLayerParam = editParam!!.getLayerProperties(layerId)
        CoroutineScope(Dispatchers.IO).launch {
            val param = prePath + "thumb_filter_p2_1_" + System.currentTimeMillis() + ".jpg"
            // 记录结果图路径
            imageLayerParam.setCartoonPath(saveTempBitmap(filterBmp, param))
            Logger.log("edit_param", "update Layer: $layerId`s Filter result:$param")
            withContext(Dispatchers.Main) {
                finishBlock.invoke()
            }
        }
    }

    /**
     * Stops the decoration component and attaches its pixel view to the container. When
     * decorationComponent is null, both calls are skipped and the container is left as it is.
     */
    private fun prepareOnePixelGroup(container: ViewGroup) {
        val component = ComponentFactory.instance().decorationComponent
        component?.stop()
        component?.attachPixelView(container, true)
    }
}
