/*
 * Runs one edit action on a cell's source bitmap, reshapes the output to fit the layer, saves it,
 * and then hands it to ResultBitmapApplyCoroutine on the main thread. First it checks that the
 * task is still current and that any required face is present. Then it calls the cloud interface
 * and masks or resizes the returned bitmap according to the action type. The work runs on whatever
 * dispatcher the caller uses. Only the fail, fallback and apply hand-offs switch to
 * Dispatchers.Main, and each of them returns right after.
 */
package com.calnonex.component.staticedit

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.text.TextUtils
import com.lanrovo.cloudalgo.combination.CloudAlgoCombinationResult
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.effect.layer.TextLayerProperties
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.BitmapUtil
import com.calnonex.component.staticedit.bean.STResultData
import com.calnonex.component.staticedit.extension.isFaceActionType
import com.calnonex.component.staticedit.extension.toActionType
import com.calnonex.component.staticedit.view.StaticModelCellView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * taskUid identifies this run, and finishBlock always receives the layer id, an ActionResult and
 * that taskUid.
 */
class ArtFilterCoroutine(
    private val taskUid: String,
    private val cellView : IStaticCellView,
    private val finishBlock: Function3<String, ActionResult, String, Unit>,
    private val action: IAction,
    private val stEditInterface: STEditInterface,
    private val style: String,
    private val sourceBitmap: Bitmap
) {

    suspend fun invokeSuspend(): Unit {
        // The component keeps the current task uid for each layer, so a mismatch means a newer
        // task has replaced this one and it reports failure without any work.
        if (taskUid != ComponentFactory.getInstance().staticEditComponent!!.getTaskUid(cellView.getLayerId())) {
            //任务过期
            finishBlock.invoke(cellView.getLayerId(), ActionResult(false, action), taskUid)
            return
        }
        //无脸则进行处理

        if ((action.type!!.isFaceActionType() || action.needFace == true)
            && (cellView as StaticModelCellView).hasFace != true) {
            // Face-dependent actions fail early with FACE_DETECT_FAIL when the cell has not found
            // a face, and the cast requires cellView to be a StaticModelCellView.
            val cloudResult = CloudResult(
                null,
                false,
                CloudErrorCode.FACE_DETECT_FAIL
            )
            finishBlock.invoke(
                cellView.getLayerId(),
                ActionResult(
                    false,action,cloudResult
            ),
                taskUid)
            return
        }
        // actionType picks both the interface call below and the resize branch further down.
        val actionType = action.toActionType()
        //cloudAlgo 异常捕获
        var result : CloudResult? = null
        // Only OutOfMemoryError is caught, and it becomes a null result that takes the fail path,
        // while other throwables propagate.
        try {
            result = if (actionType == ActionType.AI_AND_SEGMENT) {
                // The combination result is later cast to CloudAlgoCombinationResult to read its
                // extra bitmap.
                stEditInterface.makeCombination(action,sourceBitmap) as CloudResult
            } else {
                stEditInterface.applyAction(action,sourceBitmap)
            }
        }catch (e : OutOfMemoryError){
            result = null
        }

        val bitmap = result?.getBitmap()
        // A missing result, a missing bitmap and an already recycled bitmap all take
        // ArtFilterFailCoroutine.
        if (result == null || bitmap == null || bitmap.isRecycled) {
            withContext(Dispatchers.Main) {
                ArtFilterFailCoroutine(finishBlock,cellView,action,taskUid).invokeSuspend()
            }
            return
        }
        // Drawing and scaling work on a mutable ARGB_8888 copy, because the original is recycled
        // near the end; Bitmap.copy returns null when allocation fails, which sends the task to
        // the fallback path.
        val resultBmp = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        if (resultBmp == null) {
            withContext(Dispatchers.Main) {
                ArtFilterFallbackCoroutine(finishBlock,cellView,action,taskUid).invokeSuspend()
            }
            return
        }
        // Every branch below assigns this exactly once, and it is the bitmap that gets saved and
        // applied.
        val combinationBitmap: Bitmap
        // The result is drawn onto a blank canvas, and then the extra bitmap is drawn with DST_IN,
        // which keeps result pixels only where the extra bitmap has alpha; with no extra bitmap,
        // the plain result remains.
        if (actionType == ActionType.AI_AND_SEGMENT) {
            val painter = Paint(Paint.ANTI_ALIAS_FLAG)
            //把背景图去掉背景
            combinationBitmap =  Bitmap.createBitmap(resultBmp.width, resultBmp.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(combinationBitmap)
            canvas.drawFilter = PaintFlagsDrawFilter(
                0,
                Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
            )
            canvas.drawBitmap(resultBmp, 0f, 0f, painter)
            //取交集
            painter.xfermode =
                PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            ( result as CloudAlgoCombinationResult).getExtraBitmap()?.let {
                canvas.drawBitmap(
                    it,
                    0f,
                    0f,
                    painter
                )
            }
        } else if (sourceBitmap.width != resultBmp.width || sourceBitmap.height != resultBmp.height) {
            //结果图与原图尺寸不一致做缩放
            when (actionType) {
                // Style outputs are stretched back to exactly the source width and height.
                ActionType.STYLE_TRANSFORM, ActionType.FACE_CARTOON_PIC, ActionType.WHOLE_CARTOON, ActionType.GAN_STYLE -> {
                    combinationBitmap = BitmapUtil.scaleBitmap(resultBmp,
                        sourceBitmap.width, sourceBitmap.height)
                }
                // Face swap ignores the source size and only shrinks to the screen width while
                // keeping the aspect ratio: for example, a screen width of 1080 and a result of
                // 2160x2880 give a scale of 0.5 and a size of 1080x1440.
                ActionType.FACE_SWAP -> {
                    var copyResultBitmap = resultBmp
                    var swapWidth = Resources.getSystem().displayMetrics.widthPixels
                    //结果图比屏幕宽时，按屏幕宽度等比缩小
                    if (swapWidth < resultBmp.getWidth()) {
                        val scale = swapWidth / (resultBmp.getWidth() * 1.0f)
                        copyResultBitmap = BitmapUtil.scaleBitmap(resultBmp,
                            swapWidth, (scale * resultBmp.getHeight()).toInt())
                    }
                    combinationBitmap = copyResultBitmap
                }
                ActionType.CLOUDALGO -> {
                    // An empty ratio scales to the source size, and a square ratio gives a square
                    // of the source's longer side.
                    if (TextUtils.isEmpty(action.ratio)) {
                        combinationBitmap = BitmapUtil.scaleBitmap(resultBmp, sourceBitmap.width, sourceBitmap.height)
                    } else {
                        // The ratio must be "int:int", because a value without ':' or with
                        // non-integer parts throws here and nothing in this method catches it.
                        val splits = action.ratio!!.split(":")
                        val width = splits[0].toInt()
                        val height = splits[1].toInt()
                        if (width == height) {
                            val padding = longerSide(sourceBitmap.width, sourceBitmap.height)
                            combinationBitmap = BitmapUtil.scaleBitmap(resultBmp, padding, padding)
                        } else {
                            var copyResultBitmap = resultBmp
                            // For example, with ratio "16:9" (height 9 < width 16), a screen of
                            // 1080 and a 1440-wide result, scale = 1080/9 = 120, which gives
                            // 1080x1920; a 720-wide result instead gives 720x(720/9*16) =
                            // 720x1280.
                            if (height < width){
                                var swapWidth = Resources.getSystem().displayMetrics.widthPixels
                                if (swapWidth < resultBmp.getWidth()) {
                                    val scale = (swapWidth / (height * 1.0f))
                                    copyResultBitmap = BitmapUtil.scaleBitmap(resultBmp, swapWidth,
                                        (scale * width).toInt())
                                } else {
                                    copyResultBitmap = BitmapUtil.scaleBitmap(resultBmp,
                                        resultBmp.getWidth(),(resultBmp.getWidth() / (height * 1.0f) * width).toInt())
                                }
                            } else{
                                // This branch mirrors the one above with the screen height, so the
                                // result height is capped at screenHeight and the width is derived
                                // from the ratio.
                                val  screenHeight = Resources.getSystem().displayMetrics.heightPixels
                                if (screenHeight < resultBmp.getHeight()){
                                    val scale = (screenHeight / (width * 1.0f))
                                    copyResultBitmap = BitmapUtil.scaleBitmap(resultBmp, (scale * height).toInt(), screenHeight)
                                }else{
                                    copyResultBitmap = BitmapUtil.scaleBitmap(resultBmp, (resultBmp.getHeight() / (width * 1.0f) * height).toInt(),
                                        resultBmp.getHeight())
                                }
                            }
                            // The intermediate size is then scaled to the source dimensions, so
                            // this branch always ends at the source size.
                            combinationBitmap = BitmapUtil.scaleBitmap(copyResultBitmap, sourceBitmap.width, sourceBitmap.height)
                        }
                    }
                }
                else -> {
                    // Other action types become a square of the longer side, so an 800x600 source
                    // gives 800x800.
                    val padding = longerSide(sourceBitmap.width, sourceBitmap.height)
                    combinationBitmap = BitmapUtil.scaleBitmap(resultBmp, padding, padding)
                }
            }
        } else {
            // When the sizes already match, the copy is used unchanged.
            combinationBitmap = resultBmp
        }
        // The layer properties must be TextLayerProperties; foregroundId is reused as the save
        // path when set, and otherwise a path is built from the template id (or "" without a
        // model), the layer, the source and the style.
        var layerProperty = stEditInterface.getModelProperties().getPropertyByLayerId(cellView.getLayerId()) as TextLayerProperties
        var stP2_1Path = layerProperty.foregroundId
        if (stP2_1Path.isEmpty()){
            stP2_1Path = stEditInterface.getP2_1UserImagePath(stEditInterface.getStaticModel()?.templateId?:"", cellView.getLayerId(), sourceBitmap,style)
        }
        // The same path is also passed to the apply step, so both refer to this saved file.
        stEditInterface.saveP2_1Bitmap(combinationBitmap, stP2_1Path)
        val stResultParam = STResultData()
        // A combination also saves the extra (scene) bitmap and the raw cloud bitmap (segment) to
        // their own paths and records those paths and the action params in STResultData.
        if (actionType == ActionType.AI_AND_SEGMENT) {
            val sceneBitmapPath = stEditInterface.getP2_1SceneImagePath(stEditInterface.getStaticModel()?.templateId?:"", cellView.getLayerId(), sourceBitmap,style)
            val extraBitmap = (result as CloudAlgoCombinationResult).getExtraBitmap()
            extraBitmap?.let {
                stEditInterface.saveP2_1Bitmap(it, sceneBitmapPath)
            }

            val sceneSegmentPath = stEditInterface.getP2_1SegmentImagePath(stEditInterface.getStaticModel()?.templateId?:"", cellView.getLayerId(), sourceBitmap,style)
            var bitmap = result.getBitmap()
            bitmap?.let {
                stEditInterface.saveP2_1Bitmap(it, sceneSegmentPath)
            }
            // The extra bitmap is recycled and detached after saving, so the result passed on no
            // longer holds it.
            extraBitmap?.recycle()
            (result as CloudAlgoCombinationResult).setExtraBitmap(null)
            stResultParam.setSceneImagePath(sceneBitmapPath)
            stResultParam.setSegmentImagePath(sceneSegmentPath)
            stResultParam.setCombination(true)
            stResultParam.setParams(action.params ?: "")
        }
        //bitmap 使用完成
        bitmap.recycle()
        // The cloud bitmap was recycled just above, so it is cleared from the result; the result
        // reaching finishBlock then carries no bitmap, and only combinationBitmap goes forward.
        result.setBitmap(null)
        Logger.w("edit_param", "ST resultBmp isMutable = "+ combinationBitmap.isMutable)
        withContext(Dispatchers.Main){
            ResultBitmapApplyCoroutine(combinationBitmap, stEditInterface, cellView, action, stP2_1Path, actionType, stResultParam, sourceBitmap, finishBlock, result, taskUid).invokeSuspend()
        }

    }
}
/**
 * Returns the larger dimension, and w when the two are equal.
 */
private fun longerSide(w: Int, h: Int): Int {
    return if (w >= h) {
        w
    } else {
        h
    }
}
