/*
 * Finishes a task on the main thread: it stores the processed bitmap as the layer's result,
 * releases the source bitmap, and reports success through finishBlock. Success is reported even
 * when the processed bitmap was already recycled, in which case nothing is saved.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.BitmapUtil
import com.calnonex.component.staticedit.bean.STResultData

class ResultBitmapApplyCoroutine(
    private val resultBmp: Bitmap, private val stEditInterface: STEditInterface,
    private val cellView: IStaticCellView,
    private val action: IAction,
    private val stP2_1Path: String,
    private val actionType: ActionType?,
    private val stResultParam: STResultData,
    private val sourceBitmap: Bitmap,
    private val finishBlock: Function3<String, ActionResult, String, Unit>,
    private val result: CloudResult,
    private val taskUid: String
) {

    suspend fun invokeSuspend() {
        if (!resultBmp.isRecycled) {
            // actionType must be non-null here, because the !! throws otherwise.
            stEditInterface.saveStResult(
                cellView.getLayerId(),
                resultBmp, action, stP2_1Path, actionType!!, stResultParam)
        }

        // The source bitmap is recycled here, so callers must not use it after this step.
        BitmapUtil.recycleBitmaps(sourceBitmap)
        finishBlock.invoke(cellView.getLayerId(), ActionResult(true, action, result), taskUid)
    }
}
