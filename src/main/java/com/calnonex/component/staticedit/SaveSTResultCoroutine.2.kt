package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.bean.STResultData
import com.calnonex.component.staticedit.extension.buildActionParams
import com.calnonex.component.staticedit.extension.toActionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class SaveSTResultCoroutine constructor(
    private val stName: IAction,
    private val needSave: Boolean,
    private val outer: STEditInterface,
    private val layerId: String,
    private val sourceBmp: Bitmap,
    private val stBmp: Bitmap,
    private val stSourceBmp: Bitmap,
    private val stMaskBmp: Bitmap,
    private val finishBlock: () -> Unit
) {
    suspend fun invoke(scope: CoroutineScope) {
        // Throws if stName does not map to an action type, so callers must pass a recognised
        // action.
        val stActionType = stName.toActionType()!!
        val (taskId, params, paramMask) = stName.buildActionParams(stActionType)

        //已经存在本地了.无需再保存
        var saveStImgPath = ""
        // When needSave is false the image is already stored, and saveStImgPath stays empty when
        // passed to saveLayerCoroutine.
        if (needSave) {
            val stSavePath = outer.buildStPath(
                outer.getConfig()?.templateId ?: "",
                layerId,
                sourceBmp,
                taskId ?: ""
            )
            // Awaited at once, so the save finishes before continuing; a non-String result fails
            // the cast.
            saveStImgPath = scope.async {
                saveStBmpPathJob(outer, stBmp, stSavePath)
            }.await() as String
        }

        // For action types other than AI_AND_SEGMENT this result keeps its defaults.
        val sourceResult = STResultData()
        if (stName.type == ActionType.AI_AND_SEGMENT.type) {
            val layerInfo = outer.getLayerStore().getLayer(layerId)

            var targetId = layerInfo.targetId
            var sourceId = layerInfo.sourceId
            // Existing layer ids are reused; a path is built only when the id is empty.
            if (targetId.isEmpty()) {
                // type is non-null here because it matched AI_AND_SEGMENT, so the let block always
                // runs.
                targetId = stName.type?.let {
                    val targetSavePath = outer.buildSourcePath(
                        outer.getConfig()?.templateId ?: "",
                        layerId,
                        sourceBmp,
                        taskId,
                    )
                    targetSavePath
                }.toString()
            }

            if (sourceId.isEmpty()) {
                sourceId = stName.type?.let {
                    val sourceSavePath = outer.buildLayerMaskPath(
                        outer.getConfig()?.templateId ?: "",
                        layerId,
                        sourceBmp,
                        taskId,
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

            sourceResult.setParams(stName.params.toString())
            sourceResult.setSuccess(true)
            sourceResult.setTargetId(targetId)
            sourceResult.setSourceId(sourceId)
        }
        val localStActionType = stName.toActionType()!!

        // The layer is saved on the main thread only after all image saves complete.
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
