/*
 * Builds the callback for a cloud edit result. When all three masks are present and not recycled,
 * they go to the segmentor with the given source bitmap and path, and finishBlock then receives
 * the cloud result.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.component.segment.KSizeLevel

/**
 * 下载到地bitmap赋值
 */
internal fun cloudEditCallback(
    segmentor: CutoutEditInterface,
    layerId: String,
    sourceBmp: Bitmap,
    inputBmpPath: String,
    kSizeLevel: KSizeLevel,
    finishBlock: (cloudData: CloudResult) -> Unit
) = { foreMaskBmp: Bitmap?, backMaskBmp: Bitmap?, maskFinalBmp: Bitmap?, data: CloudResult ->
    if (foreMaskBmp != null &&
        backMaskBmp != null &&
        maskFinalBmp != null && !foreMaskBmp.isRecycled && !backMaskBmp.isRecycled && !maskFinalBmp.isRecycled
    ) {
        // No task uid is checked here, and IO results are always requested.
        segmentor.runSegmentTask(
            layerId,
            backMaskBmp,
            maskFinalBmp,
            foreMaskBmp,
            sourceBmp,
            inputBmpPath,
            kSizeLevel,
            isNeedReturnIOResult = true
        ) {
            finishBlock(data)
        }
    }
}
