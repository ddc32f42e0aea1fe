/*
 * Builds the callback for a cell's cloud segmentation result. Stale results, whose task uid no
 * longer matches the layer's current one, are discarded. Current results pass three masks, the
 * source bitmap and the cell's local image path to the segmentor, and finishBlock runs once it
 * completes.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.utils.BitmapUtil

/**
 *下载到地bitmap赋值
 * @param taskUid 用于取消任务操作
 */
internal fun cellSegmentCallback(
    taskUid: String,
    layId: String,
    finishBlock: (taskUid: String, data: CloudResult) -> Unit,
    cellView: IStaticCellView, segmentor: CutoutEditInterface,
    sourceBmp: Bitmap,
    kSizeLevel: KSizeLevel,
    isNeedReturnIOResult: Boolean
) = { foreMaskBmp: Bitmap?, backMaskBmp: Bitmap?, maskFinalBmp: Bitmap?, data: CloudResult ->
    if (taskUid != ComponentFactory.instance.getStaticEditComponent()!!.getTaskUid(layId)) {
        // A newer task owns this layer, so these masks are recycled unused, and finishBlock still
        // runs with the old uid.
        BitmapUtil.recycleBitmaps(foreMaskBmp, backMaskBmp, maskFinalBmp)
        finishBlock(taskUid, data)
    } else if (foreMaskBmp != null &&
        backMaskBmp != null &&
        maskFinalBmp != null && !foreMaskBmp.isRecycled && !backMaskBmp.isRecycled && !maskFinalBmp.isRecycled
    ) {
        val inputBmpPath = cellView.getStaticElement().localImageSrcPath!!
        segmentor.runSegmentTask(
            layId,
            backMaskBmp,
            maskFinalBmp,
            foreMaskBmp,
            sourceBmp,
            inputBmpPath,
            kSizeLevel,
            isNeedReturnIOResult
        ) {
            finishBlock(taskUid, data)
        }
    }
}
