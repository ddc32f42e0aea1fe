/*
 * Adds stroke (outline) editing to a static-edit host. It produces an outline bitmap for a layer,
 * writes the stroke settings into that layer's properties held by editParam, and saves the bitmap
 * as a PNG under thumbDir. handleLayerDefaultOutline finds a mask through getStrokeEditParam2, has
 * the stroke component draw the outline, then hands the result to saveStrokeResultAsync.
 * applyStrokeToLayer instead runs editStateHolder.processStroke and saves through
 * saveStrokeBmpAsync. Both paths compare the callback's task uid with the static edit component's
 * current uid and drop stale results. The inherited members editParam and editStateHolder are
 * force-unwrapped, and handleLayerDefaultOutline also force-unwraps coroutineScope, so they must
 * be set first.
 */
package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.effect.layer.BitmapLayerProperties
import com.calnonex.component.base.component.effect.layer.StrokeLayerParam
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.stroke.StrokeResultInfo
import com.calnonex.component.base.component.stroke.StrokeType
import com.calnonex.component.base.utils.BitmapUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own; all the data these default methods touch comes from the StaticEditOps
 * members the host provides.
 */
interface StrokeEditInterface : StaticEditOps {

    /**
     * 保存描边结果，保存文件和修改LayerProperties
     * @param needSave 是否需要保存描边的图片
     */
    fun saveStrokeResultAsync(
        layerId: String,
        strokeResultInfo: StrokeResultInfo,
        strokeBmp: Bitmap?,
        needSave: Boolean = true,
        finishBlock: (() -> Unit)?
    ) {
        Logger.debug("edit_param", "save Stroke Result")
        // Each call starts its own IO coroutine, which is not tied to the host's coroutineScope.
        CoroutineScope(Dispatchers.IO).launch {
            val prePath = thumbDir
            // The PNG is written only when needSave is true, a bitmap is given and thumbDir is
            // set; otherwise only the properties below change.
            if (needSave && strokeBmp != null && prePath != null) {
                // Awaiting right away keeps the order: the stroke key is set and the file written
                // before the main-thread update runs.
                async {
                    if (BitmapUtil.isBitmapValidWithLog(strokeBmp)) {
                        val layerProperties = editParam!!.getLayerProperties(layerId)
                        // The name is appended straight to thumbDir, so that directory string must
                        // end with a separator, giving e.g. "<dir>/thumb_stroke_<millis>.png".
                        val filePath = "${prePath}thumb_stroke_${System.currentTimeMillis()}.png"
                        layerProperties.setStrokeKey(filePath)
                        saveBitmap(filePath, strokeBmp)
                    }
                }.await()
            }
            withContext(Dispatchers.Main) {
                val layerProperties = editParam!!.getLayerProperties(layerId)
                layerProperties.setStrokeBitmap(strokeBmp)
                layerProperties.setTextureName(strokeResultInfo.strokeRes ?: "#FFFFFF")

                // Missing values fall back to width 10, alpha 1 (taken from strokeScale) and blur
                // radius 0 (taken from strokeOutWith).
                layerProperties.setStrokeWidth(strokeResultInfo.strokeWidth ?: 10.0f)
                layerProperties.setStrokeAlpha(strokeResultInfo.strokeScale ?: 1.0f)
                layerProperties.setBlurRadius(strokeResultInfo.strokeOutWith ?: 0.0f)

                layerProperties.setOutlinePath(strokeResultInfo.strokeOutLine ?: "")
                layerProperties.setGrainKey(strokeResultInfo.rootPath ?: "")
                // This later call sets the final texture name, so when strokeRes is null it ends
                // as an empty string rather than the "#FFFFFF" set above.
                layerProperties.setTextureName(strokeResultInfo.strokeRes ?: "")
                // strokeResIndex is stored through setLayerIndex, with -1 when it is absent.
                layerProperties.setLayerIndex(strokeResultInfo.strokeResIndex ?: -1)

                // With no bitmap, the stroke key is emptied so no earlier file path stays linked
                // to the layer.
                if (strokeBmp == null) {
                    layerProperties.setStrokeKey("")
                }
                // The int code is mapped by getStrokeType, e.g. 2 becomes S01 and null (0) becomes
                // NONE.
                layerProperties.setStrokeType(getStrokeType(strokeResultInfo.strokeType ?: 0))
                // The properties are written back before the OUTLINE action is recorded, and
                // finishBlock runs last, on the main thread.
                editParam!!.setLayerProperties(layerId, layerProperties)
                editParam!!.setAction(layerId, ActionType.OUTLINE)
                finishBlock?.invoke()
            }
        }
    }



    /**
     * 异步保存描边Bitmap，并保存对应LayerProperties
     */
    fun saveStrokeBmpAsync(layerId: String, strokeBmp: Bitmap, finishBlock: () -> Unit) {
        // Without thumbDir nothing is saved and finishBlock runs at once, on the caller's thread.
        val prePath = thumbDir ?: return run {
            finishBlock.invoke()
        }
        // The properties are read on the caller's thread. The stroke key is then set on this
        // object from the IO thread, and this method does not pass it back through
        // setLayerProperties.
        val layerProperties = editParam!!.getLayerProperties(layerId)
        CoroutineScope(Dispatchers.IO).launch {
            Logger.debug("edit_param", "save stroke isFromMyStory?=${isReady()}")
            val filePath = "${prePath}thumb_stroke_${System.currentTimeMillis()}.png"
            layerProperties.setStrokeKey(filePath)
            saveBitmap(filePath, strokeBmp)
            // finishBlock waits until the file write has returned.
            withContext(Dispatchers.Main) {
                finishBlock()
            }
        }
    }



    /**
     * Maps codes 0 to 4 onto the stroke types in order; any other code also gives NONE.
     */
    private fun getStrokeType(strokeType: Int): StrokeType {
        return when (strokeType) {
            0 -> StrokeType.NONE
            1 -> StrokeType.DEFAULT
            2 -> StrokeType.S01
            3 -> StrokeType.S02
            4 -> StrokeType.S03
            else -> StrokeType.NONE
        }
    }

    /**
     * Returns the layer's properties with a usable mask set as the foreground bitmap, or null when
     * the layer has no cell view or no mask can be found.
     */
    fun getStrokeEditParam2(layerId: String): BitmapLayerProperties? {
        val cellView = getCellViewViaLayerId(layerId) ?: return null
        val strokeParam = editParam!!.getLayerProperties(layerId)
        val context = cellView.context

        // 优先使用已有的foregroundBitmap,若不存在则从存储加载
        val maskBmp = strokeParam.getForegroundBitmap()?.takeIf { !it.isRecycled }
            ?: StaticElementLayoutUtil.loadStaticBitmap(context, strokeParam.getMaskPath())
            ?: return null

        // Storing the mask as the foreground bitmap lets later calls reuse it instead of loading
        // it again.
        val layerEditParam = editParam!!.getLayerProperties(layerId)
        layerEditParam.setForegroundBitmap(maskBmp)
        return layerEditParam
    }




    /**
     * 默认描边处理
     * @param action 当前的action,一般都使用default描边
     * @param finishBlock 完成回调
     */
    fun handleLayerDefaultOutline(
        taskUid: String?,
        cellView: IStaticCellView,
        actions: ArrayList<IAction>,
        action: IAction,
        finishBlock: (layerId: String, result: ActionResult, taskUid: String?) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            // Throws if the factory has no stroke component.
            val strokeComponent =
                ComponentFactory.instance.getStrokeComponent()!!
            // For example, action.path "abc" gives "/outline/abc.json"; a null or empty path gives
            // "/outline/outline.json".
            val gpuOutlinePath: String = when (action.path.isNullOrEmpty()) {
                true -> "/outline/outline.json"
                else -> "/outline/${action.path}.json"
            }

            val strokeEditParam = getStrokeEditParam2(cellView.getLayerId())
            if (strokeEditParam == null) {
                Log.d("edit_param", "strokeEditParam is null,finish default stroke edit")
                finishBlock(
                    cellView.layerId,
                    ActionResult(false, action),
                    taskUid
                )
                return@launch
            }
            val context = cellView.context
            // getStrokeEditParam2 has already stored a mask that was not recycled, so this
            // fallback load only matters if that bitmap was recycled in between.
            val maskBmp =
                strokeEditParam.getForegroundBitmap()?.takeIf { !it.isRecycled }
                    ?: StaticElementLayoutUtil.loadStaticBitmap(
                        context,
                        strokeEditParam.getMaskPath()
                    )
            if (maskBmp == null) {
                Log.d("edit_param", "maskBmp is null,finish default stroke edit")
                finishBlock(
                    cellView.layerId,
                    ActionResult(false, action),
                    taskUid
                )
                return@launch
            }

            strokeComponent.generateStrokeBitmap(
                maskBmp,
                context,
                cellView.rootPath,
                gpuOutlinePath
            ) {
                // The uid is read when the outline is ready. If another task has started for the
                // layer meanwhile, this result is reported as a failure and not saved.
                val curTaskUid =
                    ComponentFactory.instance.getStaticEditComponent()!!
                        .getTaskUid(cellView.layerId)
                if (taskUid != curTaskUid) {
                    //此次任务已不是最新任务
                    finishBlock(
                        cellView.layerId,
                        ActionResult(false, action),
                        taskUid
                    )
                } else {
                    coroutineScope!!.launch {
                        if (it != null) {
                            // Only the type, outline path and root path are filled in, so
                            // saveStrokeResultAsync applies its defaults: width 10, alpha 1, blur
                            // 0.
                            val mStrokeResultInfo = StrokeResultInfo(
                                StrokeType.DEFAULT.value,
                                isColorChanged = true
                            )
                            mStrokeResultInfo.strokeOutLine = gpuOutlinePath
                            mStrokeResultInfo.rootPath = cellView.rootPath
                            // Success is reported only after the properties have been saved on the
                            // main thread.
                            saveStrokeResultAsync(cellView.layerId, mStrokeResultInfo, it) {
                                finishBlock(
                                    cellView.layerId,
                                    ActionResult(true, action),
                                    taskUid
                                )
                            }
                        } else {
                            Log.d("edit_param", "strokeBitmap is null,finish default stroke edit")
                            finishBlock(
                                cellView.layerId,
                                ActionResult(false, action),
                                taskUid
                            )
                        }
                    }
                }
            }

        }
    }

    fun applyStrokeToLayer(
        name: String?,
        layId: String,
        strokeType: StrokeType,
        strokeRes: String,
        strokeWidth: Float,
        strokeScale: Float?,
        outWidth: Float?,
        outlinePath: String?,
        rootPath: String,
        maskBmp: Bitmap,
        context: Context,
        finishBlock: (taskUid: String?) -> Unit
    ) {
        val layerProperties = editParam!!.getLayerProperties(layId)
        var strokeColor = Color.WHITE
        // A string such as "#FF0000" becomes the stroke color with no texture bitmap, and a string
        // Color.parseColor cannot read makes it throw. Any other non-empty string is loaded as a
        // texture bitmap. An empty string keeps white and no bitmap.
        val strokeBmp = if (strokeRes.startsWith("#")) {
            strokeColor = Color.parseColor(strokeRes)
            null
        } else {
            if (strokeRes.isNotEmpty()) BitmapUtil.loadBitmap(
                context,
                strokeRes, false
            ) else null
        }

        val param =
            StrokeLayerParam(maskBmp, context, name, layId)
        param.strokeType = strokeType
        param.strokeColor = strokeColor
        param.strokeBitmap = strokeBmp
        param.strokeWidth = strokeWidth
        param.strokeAlpha = strokeScale ?: 1.0f
        // Softness takes the outer width, the same value that is saved as the blur radius.
        param.strokeSoftness = outWidth ?: 0.0f
        param.strokePath = outlinePath
        // The root path is passed as the stroke mode.
        param.strokeMode = rootPath

        editStateHolder!!.processStroke(
            param
        ) { resultBitmap, taskUid ->
        val curTaskUid =
            ComponentFactory.instance.getStaticEditComponent()!!
                .getTaskUid(layId)
        //此次任务已不是最新任务
        if (taskUid != curTaskUid) {
            // A stale result bitmap is recycled, and the caller is still called back with the
            // stale uid.
            BitmapUtil.recycleBitmaps(resultBitmap)
            finishBlock(taskUid)
        } else {
            layerProperties.setStrokeBitmap(resultBitmap)
            //公用blendkey记录upath或颜色
            layerProperties.setTextureName(strokeRes)

            layerProperties.setStrokeWidth(strokeWidth)
            layerProperties.setStrokeAlpha(strokeScale ?: 1.0f)
            layerProperties.setBlurRadius(outWidth ?: 0.0f)

            layerProperties.setOutlinePath(outlinePath ?: "")
            // As in saveStrokeResultAsync, the grain key records the root path.
            layerProperties.setGrainKey(rootPath)

            layerProperties.setStrokeType(strokeType)

            // The properties are stored before the file save starts, and finishBlock waits for the
            // save.
            editParam!!.setLayerProperties(layId, layerProperties)

            if (resultBitmap != null) {
                saveStrokeBmpAsync(layId, resultBitmap) {
                    finishBlock(taskUid)
                }
            } else {
                // The code finishes without writing a file; unlike saveStrokeResultAsync, it does
                // not empty the stroke key here.
                Logger.error("edit_param", "Stroke result bmp is null!")
                finishBlock(taskUid)
            }
        }
    }
}
}
