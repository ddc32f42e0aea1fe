/*
 * Reads the cell's local image path, which is empty when unset. Then, on the main thread, it
 * applies the ROI segment bitmap to the cell's layer and calls the optional finishBlock.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun roiSegmentCoroutine(
    cellView: IStaticCellView,
    segmentor: CutoutEditInterface,
    it: Bitmap,
    roiSourceBitmap: Bitmap,
    finishBlock: (() -> Unit)?
) {
    val inputBmpPath = cellView.getStaticElement().localImageSrcPath ?: ""
    withContext(Dispatchers.Main) {
        segmentor.applyRoiSegment(cellView.getLayerId(), it, roiSourceBitmap, inputBmpPath)
        finishBlock?.invoke()
    }
}
