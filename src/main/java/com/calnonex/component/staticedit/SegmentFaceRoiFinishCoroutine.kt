/*
 * Applies a face ROI segment to the cell's layer on the calling thread without suspending, then
 * calls finishBlock if one was given.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView

internal fun segmentFaceRoiFinishCoroutine(
    cellView: IStaticCellView,
    segmentor: CutoutEditInterface,
    it: Bitmap,
    sourceBitmap: Bitmap,
    path: String,
    finishBlock: (() -> Unit)?
) {
    segmentor.applyRoiSegmentFace(
        cellView.getLayerId(),
        it,
        sourceBitmap,
        path
    )
    finishBlock?.invoke()
}
