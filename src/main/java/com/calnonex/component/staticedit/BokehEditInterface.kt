/*
 * Bokeh (depth-of-field blur) editing steps for a static edit layer, provided as default methods
 * to implementers of StaticEditOps. Two entry points run the blur: handleLayerDefaultBokeh goes
 * through the animation component, and startBokehEdit goes through editStateHolder. Both compare
 * the callback's task uid with the static edit component's current uid for the layer; on a
 * mismatch they store nothing but still call finishBlock. Results land in the layer properties
 * held by editParam, either swapped in directly by replaceBokehBitmap or through
 * saveBokehResultAsync, which can first write files on IO. prepareBokehLayer rebuilds properties
 * from stored paths, and saveNewBokehBmpAsync saves a fresh bokeh image under thumbDir.
 */
package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import com.cydelor.common.utils.Logger
import com.cydelor.facesegment.FaceSegmentView
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.effect.layer.BokehLayerParam
import com.calnonex.component.base.component.effect.layer.HairLayerProperties
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.BitmapUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface BokehEditInterface : StaticEditOps {

    /**
     * Runs the action's blur on a GlobalScope coroutine; finishBlock receives taskUid whether the
     * result is applied or discarded as stale.
     */
    fun handleLayerDefaultBokeh(
        taskUid: String?,
        cellView: IStaticCellView,
        actions: ArrayList<IAction>,
        action: IAction,
        maskBmp: Bitmap,
        sourceBitmap: Bitmap,
        finishBlock: ((String?) -> Unit)
    ) {
        // The `!!` throws a NullPointerException here, on the caller's thread, if the factory has
        // no animation component.
        val blurComponent = ComponentFactory.instance.getAnimationComponent()!!
        GlobalScope.launch {

            blurComponent.applyAction(
                cellView.getContext(),
                action,
                maskBmp,
                sourceBitmap
            ) { bokehBitmap ->
                //如果当前的taskId变化了,说明已重置,非本次任务
                if (taskUid != ComponentFactory.instance.getStaticEditComponent()!!
                        .getTaskUid(cellView.getLayerId())
                ) {
                    // finishBlock still runs for a stale task, so the caller's completion path
                    // fires even though nothing is stored.
                    finishBlock(taskUid)
                    return@applyAction
                }

                // Results are written back through coroutineScope rather than the global scope the
                // bokeh ran on; maskBmp is recycled only after replaceBokehBitmap and finishBlock
                // have run, while bokehBitmap stays with the layer.
                coroutineScope!!.launch {
                    replaceBokehBitmap(
                        cellView.getLayerId(),
                        toBokehType(action.bokehType),
                        action.intensity?:0f,
                        bokehBitmap
                    )

                    finishBlock(taskUid)
                    BitmapUtil.recycleBitmaps(maskBmp)
                }
            }
        }
    }

    /**
     * The bokeh level is the truncated strength, so 2.7f gives level 2 while the properties keep
     * 2.7f.
     */
    fun startBokehEdit(
        name: String?,
        context: Context,
        layId: String,
        sourceBitmap: Bitmap,
        maskBmp: Bitmap,
        bokenType: FaceSegmentView.BokehType,
        strength: Float,
        isNeedIOResult: Boolean,
        finishBlock: ((String?) -> Unit),
    ) {
        val res = BokehLayerParam(sourceBitmap, context, maskBmp, name, layId)
        res.bokehType = bokenType
        res.bokehLevel = strength.toInt()

        Logger.log("edit_param","start bokenEdit")
        // Properties are fetched before processing, and this same object is mutated inside the
        // callback.
        val editParam = editParam!!.getLayerProperties(layId)
        editStateHolder!!.processBokeh(res) { resultBmp, taskUid ->
            //如果当前的taskId变化了,说明已重置,非本次任务
            if (taskUid != ComponentFactory.instance.getStaticEditComponent()!!
                    .getTaskUid(layId)
            ) {
                // A stale result is never attached to the layer, so it is recycled here.
                BitmapUtil.recycleBitmaps(resultBmp)
                finishBlock(taskUid)
                return@processBokeh
            }
            editParam.setBitmap(resultBmp)
            editParam.setBokehType(bokenType)
            editParam.setBokehStrength(strength)


            // finishBlock waits for the save. That is after the IO write when isNeedIOResult is
            // true, and right away when it is false or thumbDir is null.
            saveBokehResultAsync(
                layId,
                bokenType,
                strength,
                resultBmp,
                maskBmp,
                isNeedIOResult,
            ) {
                finishBlock(taskUid)
            }
        }

    }

    /**
     * Returns null, leaving properties untouched, when the cell view is unknown, the bokeh image
     * fails to load, or no mask can be found.
     */
    fun prepareBokehLayer(layerId: String): HairLayerProperties? {
        val cellView = getCellViewViaLayerId(layerId) ?: return null
        val properties = editParam!!.getLayerProperties(layerId)
        val context = cellView.getContext()
        val myPic = editParam!!.getLayerPath(layerId, ActionType.BOKEH)
        val bukehBmp = StaticElementLayoutUtil.loadStaticBitmap(context, myPic)

        //尝试获取原图Bitmap
        val orgPic = properties.getForegroundBitmap()
        // When the foreground bitmap is missing or recycled, the mask is reloaded from the caption
        // path; an empty caption leaves it null, and a null mask makes this return
        // null.
        var maskBmp = if (orgPic == null || orgPic.isRecycled) {
            val primary = properties.getMaskPath()
            if (primary.isNotEmpty()) {
                StaticElementLayoutUtil.loadStaticBitmap(context, primary)
            } else {
                null
            }
        } else {
            orgPic
        }

        // This check comes before any setter, so a failed load never leaves half-updated
        // properties.
        if (bukehBmp == null || maskBmp == null) return null


        properties.setMaskBitmap(maskBmp)
        properties.setBitmap(bukehBmp)





        val bgName = properties.getBgPath()
        // The overlay is the background image only when its path is non-empty and differs from the
        // bokeh path. An empty bgPath, for example, makes the bokeh bitmap its own overlay. A
        // failed background load passes null through.
        if (myPic != bgName && bgName.length != 0) {
            val bgPic = StaticElementLayoutUtil.loadStaticBitmap(context, bgName)
            properties.setOverlayBitmap(bgPic)
        } else {
            properties.setOverlayBitmap(bukehBmp!!)
        }
        return properties


    }

    /**
     * 替换景深的Bitmap至LayerProperties中
     */
    fun replaceBokehBitmap(
        layerId: String,
        bokenType: FaceSegmentView.BokehType,
        f: Float,
        bitmap: Bitmap?,
    ) {
        val layerProperties = editParam!!.getLayerProperties(layerId)
        layerProperties.setBokehStrength(f)
        layerProperties.setBokehType(bokenType)
        val tmpBitmap = layerProperties.getBitmap()
        // The previous bitmap is recycled before the new one is set, so callers must not keep
        // using the old bitmap.
        tmpBitmap?.recycle()
        layerProperties.setBitmap(bitmap)
        // Properties are written back first; the BOKEH action is recorded afterwards.
        editParam!!.setLayerProperties(layerId, layerProperties)
        editParam!!.setAction(layerId, ActionType.BOKEH)
    }


    /**
     * With isNeedIOResult the files are written on IO and the properties are updated on Main.
     * Otherwise the properties are updated synchronously on the calling thread, and no mask or
     * bokeh path is recorded.
     */
    fun saveBokehResultAsync(
        layerId: String,
        blurType: FaceSegmentView.BokehType,
        blurLevel: Float,
        blurBitmap: Bitmap,
        maskBmp: Bitmap,
        isNeedIOResult: Boolean,
        finishBlock: (() -> Unit)?
    ) {
        // A null thumbDir calls finishBlock and returns without touching the layer.
        val prePath = thumbDir ?: return run {
            finishBlock?.invoke()
        }
        val editParam = editParam!!.getLayerProperties(layerId)
        if (isNeedIOResult){
            CoroutineScope (Dispatchers.IO).launch {
                var bokenP2_1Path = ""

                if (isNeedIOResult) {
                    // File names are thumbDir + "thumb_bokeh_p2_1_" + millis + ".jpg", so thumbDir
                    // "/t/" at 5000 ms gives "/t/thumb_bokeh_p2_1_5000.jpg".
                    bokenP2_1Path = saveTempBitmap(blurBitmap, prePath + "thumb_bokeh_p2_1_" + System.currentTimeMillis() + ".jpg")
                }

                // Awaiting right away makes the mask save sequential, and a null result becomes an
                // empty mask path.
                val maskPath = async {
                    saveMaskBitmap(maskBmp)
                }.await() ?: ""

                Logger.log("edit_param",  "save bokenEdit result")
                //UI主线程写入LayerProperties
                withContext(Dispatchers.Main) {
                    editParam.setMaskPath(maskPath)
                    editParam.setMaskBitmap(maskBmp)
                    editParam.setBitmap(blurBitmap)
                    editParam.setBokehType(blurType)
                    editParam.setBokehStrength(blurLevel)
                    // The bokeh path is recorded only when saveTempBitmap returned a non-empty
                    // path.
                    if (bokenP2_1Path.length > 0) {
                        editParam.setBokehPath(bokenP2_1Path)
                    }
                    editParam.setModified(true)

                    // The qualified this is needed because the local editParam shadows the
                    // inherited property of the same name.
                    this@BokehEditInterface.editParam!!.setAction(layerId, ActionType.BOKEH)
                    this@BokehEditInterface.editParam!!.setLayerProperties(layerId, editParam)

                    finishBlock?.invoke()
                }
            }

        }else{
            editParam.setMaskBitmap(maskBmp)
            editParam.setBitmap(blurBitmap)
            editParam.setBokehType(blurType)
            editParam.setBokehStrength(blurLevel)
            editParam.setModified(true)

            this.editParam!!.setAction(layerId, ActionType.BOKEH)
            this.editParam!!.setLayerProperties(layerId, editParam)

            finishBlock?.invoke()
        }


    }

    /**
     * Saves bokehBmp to a new timestamped file and records its path on the layer's properties;
     * finishBlock runs on Main afterwards, or immediately if thumbDir is null.
     */
    fun saveNewBokehBmpAsync(
        layerId: String,
        bokehBmp: Bitmap,
        finishBlock: (() -> Unit)
    ) {
        val prePath = thumbDir ?: return run {
            finishBlock.invoke()
        }
        val editParam = editParam!!.getLayerProperties(layerId)
        CoroutineScope(Dispatchers.IO).launch {

            val bgPath = prePath + "thumb_bokeh_p2_1_" + System.currentTimeMillis() + ".jpg"

            saveTempBitmap(bokehBmp, bgPath)
            // The path set here is the computed name, not saveTempBitmap's return value. Unlike
            // saveBokehResultAsync, no setLayerProperties or setAction follows.
            editParam.setBokehPath(bgPath)
            Logger.log("edit_param","update Layer: $layerId`s bokeh result:$bgPath")
            withContext(Dispatchers.Main) {
                finishBlock.invoke()
            }
        }
    }
}
