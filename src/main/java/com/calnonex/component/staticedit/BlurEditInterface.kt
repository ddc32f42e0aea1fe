/*
 * Applies a blur to one layer's bitmap and records the result in that layer's properties in
 * editParam. handleDefaultBlur gets its blurred bitmap from the animation component for an
 * IAction. startBlurEdit gets its blurred bitmap from the bokeh processor in editStateHolder. Both
 * drop a result whose task uid no longer matches the layer's current task uid. Otherwise both pass
 * the bitmap to saveBlurResultAsync, which stores the bokeh type, radius, bitmap and optionally a
 * JPEG path, and then calls the caller's callback.
 */
package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import com.cydelor.common.utils.Logger
import com.cydelor.facesegment.FaceSegmentView
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.effect.layer.BokehLayerParam
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.BitmapUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Default methods read thumbDir, editParam and editStateHolder; editParam and editStateHolder are
 * dereferenced with !!, so they must be non-null whenever these methods run.
 */
interface BlurEditInterface : StaticEditOps {
    fun saveBlurResultAsync(layerId: String, blurType: FaceSegmentView.BokehType, blurLevel: Float, blurBitmap: Bitmap, isNeedIOResult: Boolean = true, finishBlock: (() -> Unit)?) {
        val preDir = thumbDir
        // Without a thumbnail directory nothing is stored on the layer, but finishBlock still runs
        // so callers are not left waiting.
        if (preDir == null) {
            finishBlock?.invoke()
        } else {
            val layerProperty = editParam!!.getLayerProperties(layerId)
            if (isNeedIOResult) {
                // The file write runs on an IO dispatcher; the layer properties are updated on
                // Main only after the write, so finishBlock sees the finished state.
                CoroutineScope(Dispatchers.IO).launch {
                    val tempPath = if (isNeedIOResult) {
                        // The current time in milliseconds makes each saved file name distinct,
                        // e.g. thumb_blur_p2_1_<millis>.jpg inside thumbDir.
                        val tempPath = preDir + "thumb_blur_p2_1_" + System.currentTimeMillis() + ".jpg"
                        saveTempBitmap(blurBitmap, tempPath)
                    } else {
                        ""
                    }
                    Logger.info("edit_param", "save Blur Edit result")
                    withContext(Dispatchers.Main) {
                        layerProperty.setBitmap(blurBitmap)
                        layerProperty.setBokehType(blurType)
                        layerProperty.setBlurRadius(blurLevel)
                        // The blur path is recorded only when the value from saveTempBitmap is
                        // non-empty.
                        if (tempPath.isNotEmpty()) {
                            layerProperty.setBlurPath(tempPath)
                        }
                        editParam!!.setAction(layerId, ActionType.BLUR)
                        editParam!!.setLayerProperties(layerId, layerProperty)
                        finishBlock?.invoke()
                    }
                }
            } else {
                // Synchronous path: no file is written, any earlier blur path is left as it was,
                // and finishBlock runs on the calling thread.
                layerProperty.setBitmap(blurBitmap)
                layerProperty.setBokehType(blurType)
                layerProperty.setBlurRadius(blurLevel)
                editParam!!.setAction(layerId, ActionType.BLUR)
                editParam!!.setLayerProperties(layerId, layerProperty)
                finishBlock?.invoke()
            }
        }
    }

    /**
     * Reports to finishBlock with the layer id, an ActionResult marking success or failure, and
     * the task uid it was started with.
     */
    fun handleDefaultBlur(
        taskUid: String?,
        layerId: String,
        originBitmap: Bitmap?,
        context: Context,
        actions: ArrayList<IAction>,
        action: IAction,
        finishBlock: (String, ActionResult, String?) -> Unit
    ) {
        Logger.info("edit_param", "handleDefaultBlur")
        if (originBitmap == null) {
            finishBlock.invoke(layerId, ActionResult(false, action), taskUid)
        } else {
            // Two mutable ARGB_8888 copies serve as the working image and the mask, so the
            // caller's bitmap is never passed to the component.
            val originBitmap2 = originBitmap.copy(Bitmap.Config.ARGB_8888, true)
            val blurComponent = ComponentFactory.instance.animationComponent!!
            val maskBitmap = originBitmap2.copy(Bitmap.Config.ARGB_8888, true)
            GlobalScope.launch {
                blurComponent.applyAction(context, action, maskBitmap, originBitmap2) { blurBmp ->
                    // A result for an outdated task is reported as failed
                    if (taskUid != ComponentFactory.instance.staticEditComponent!!.getTaskUid(layerId)) {
                        finishBlock.invoke(layerId, ActionResult(false, action), taskUid)
                    } else {
                        // A missing intensity becomes a blur radius of 0f.
                        val type = toBokehType(action.bokehType)
                        // Uses the default isNeedIOResult of true, so a JPEG is written whenever
                        // thumbDir is set.
                        saveBlurResultAsync(layerId, type, action.intensity ?: 0f, blurBmp) {
                            finishBlock.invoke(layerId, ActionResult(true, action), taskUid)
                        }
                    }
                }
            }
        }
    }

    fun startBlurEdit(taskUid: String?, context: Context, layId: String, sourceBitmap: Bitmap, blurType: FaceSegmentView.BokehType, strength: Int, isNeedIOResult: Boolean, finishBlock: (String?) -> Unit) {
        val layerProperty = editParam!!.getLayerProperties(layId)
        // The bokeh processor receives both the source bitmap and a mutable ARGB_8888 copy of it.
        val originBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
        val param = BokehLayerParam(sourceBitmap, context, originBitmap, taskUid, layId)
        Logger.info("edit_param", "start Blur Edit")
        editStateHolder!!.processBokeh(param) { blurBmp, uid ->
            val currentTaskUid = ComponentFactory.instance.staticEditComponent!!.getTaskUid(layId)
            if (uid != currentTaskUid) {
                // A stale result's bitmap is recycled, but finishBlock still gets that task's uid.
                BitmapUtil.recycleBitmaps(blurBmp)
                finishBlock(uid)
            } else {
                // These setters act on the properties fetched before processing;
                // saveBlurResultAsync fetches the layer's properties again and sets the same
                // values on them.
                layerProperty.setBitmap(blurBmp)
                layerProperty.setBokehType(blurType)
                layerProperty.setBlurRadius(strength.toFloat())
                saveBlurResultAsync(layId, blurType, strength.toFloat(), blurBmp, isNeedIOResult) {
                    finishBlock(uid)
                }
            }
        }
    }
}
