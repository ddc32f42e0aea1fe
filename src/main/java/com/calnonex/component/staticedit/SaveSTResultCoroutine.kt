/*
 * Saves a style-transfer result in one of two modes, chosen by which constructor is used. In cell
 * mode, SaveSTResultImageCoroutine runs on the IO dispatcher and is awaited, then the optional
 * finish callback runs. In bitmap mode, saveAll may write the result thumbnail. For AI_AND_SEGMENT
 * it also writes the source and mask images. It then passes everything to saveLayerCoroutine on
 * the Main dispatcher. Each save is awaited before the next one starts, so the steps run strictly
 * in order.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.bean.STResultData
import com.calnonex.component.staticedit.extension.buildActionParams
import com.calnonex.component.staticedit.extension.toActionType
import kotlinx.coroutines.withContext

/**
 * Saves a style-transfer result. Built from a cell (as LayerActionLambda does), it saves the cell's
 * result on the IO dispatcher, then runs the optional callback. Built from the bitmaps, it saves
 * the result image and, for AI_AND_SEGMENT, the source and mask images, then the layer.
 */
class SaveSTResultCoroutine private constructor(
    private val finishBlock: (() -> Unit)?,
    private val editComponent: StaticEditComponentImpl?,
    private val cellView: IStaticCellView?,
    private val full: FullSave?,
) {
    /**
     * Cell mode: full is null, so invoke takes the async path, where the non-null editComponent
     * and cellView satisfy the !! checks.
     */
    constructor(finishBlock: (() -> Unit)?, editComponent: StaticEditComponentImpl, cellView: IStaticCellView) :
        this(finishBlock, editComponent, cellView, null)

    /**
     * Bitmap mode: editComponent and cellView are null, so invoke must take the saveAll branch and
     * never reach their !! checks.
     */
    constructor(
        stName: IAction,
        needSave: Boolean,
        outer: STEditInterface,
        layerId: String,
        sourceBmp: Bitmap,
        stBmp: Bitmap,
        stSourceBmp: Bitmap,
        stMaskBmp: Bitmap,
        finishBlock: () -> Unit
    ) : this(finishBlock, null, null, FullSave(stName, needSave, outer, layerId, sourceBmp, stBmp, stSourceBmp, stMaskBmp, finishBlock))

    private class FullSave(
        val stName: IAction,
        val needSave: Boolean,
        val outer: STEditInterface,
        val layerId: String,
        val sourceBmp: Bitmap,
        val stBmp: Bitmap,
        val stSourceBmp: Bitmap,
        val stMaskBmp: Bitmap,
        val finishBlock: () -> Unit
    )

    /**
     * A non-null full selects saveAll and returns early, so the finish callback runs only once,
     * from saveLayerCoroutine.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        full?.let {
            saveAll(scope, it)
            return
        }
        val job = scope.async(Dispatchers.IO) {
            SaveSTResultImageCoroutine(editComponent!!, cellView!!).invoke()
        }
        job.await()
        finishBlock?.invoke()
    }

    /**
     * Inside with(full), finishBlock resolves to the FullSave copy rather than the class property.
     */
    private suspend fun saveAll(scope: CoroutineScope, full: FullSave) = with(full) {
        // toActionType returning null throws here, before anything is saved.
        val stActionType = stName.toActionType()!!
        val (taskId, params, paramMask) = stName.buildActionParams(stActionType)

        //已经存在本地了.无需再保存
        var saveStImgPath = ""
        // When needSave is false, no thumbnail is written and saveLayerCoroutine receives the
        // initial path value.
        if (needSave) {
            val stSavePath = outer.buildStThumbPath(
                outer.getConfig()?.templateId ?: "",
                layerId,
                sourceBmp,
                taskId ?: ""
            )
            // The cast throws if saveStBmpPathJob yields anything other than a String.
            saveStImgPath = scope.async {
                saveStBmpPathJob(outer, stBmp, stSavePath)
            }.await() as String
        }

        val sourceResult = STResultData()
        if (stName.type == ActionType.AI_AND_SEGMENT.type) {
            val layerInfo = outer.getLayerStore().getLayer(layerId)

            // Ids already stored on the layer are reused; only empty ones are replaced by freshly
            // built paths.
            var targetId = layerInfo.targetId
            var sourceId = layerInfo.sourceId
            if (targetId.isEmpty()) {
                targetId = stName.type?.let {
                    // The target id comes from buildSourceThumbPath, and stSourceBmp is later
                    // saved under it.
                    val targetSavePath = outer.buildSourceThumbPath(
                        outer.getConfig()?.templateId ?: "",
                        layerId,
                        sourceBmp,
                        taskId ?: "",
                    )
                    targetSavePath
                }.toString()
            }

            if (sourceId.isEmpty()) {
                sourceId = stName.type?.let {
                    // The source id comes from buildLayerMaskThumbPath, and stMaskBmp is later
                    // saved under it.
                    val sourceSavePath = outer.buildLayerMaskThumbPath(
                        outer.getConfig()?.templateId ?: "",
                        layerId,
                        sourceBmp,
                        taskId ?: "",
                    )
                    sourceSavePath
                }.toString()
            }

            //保存原图
            scope.async {
                saveSourceBmpJob(outer, stSourceBmp, targetId)
            }.await()

            //保存mask图
            scope.async {
                saveMaskBmpJob(outer, stMaskBmp, sourceId)
            }.await()

            // sourceResult is filled only for AI_AND_SEGMENT; other types pass a default
            // STResultData.
            sourceResult.setParams(stName.params.toString())
            sourceResult.setSuccess(true)
            sourceResult.setTargetId(targetId)
            sourceResult.setSourceId(sourceId)
        }
        val localStActionType = stName.toActionType()!!

        // The layer is saved on Main only after every awaited file write above has finished.
        withContext(Dispatchers.Main) {
            saveLayerCoroutine(
                outer,
                layerId,
                stBmp,
                stName,
                saveStImgPath,
                localStActionType,
                sourceResult,
                finishBlock
            )
        }
    }
}
