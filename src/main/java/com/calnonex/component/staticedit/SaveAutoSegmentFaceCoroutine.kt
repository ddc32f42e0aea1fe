/*
 * Saves the mask bitmap, stores the returned path on the cell, and then applies the face segment
 * on the main dispatcher before signalling completion. The save runs in a child async of the
 * receiver scope. It is awaited before anything else, so the cell never gets a path before the
 * save returns.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.saveAutoSegmentFaceCoroutine(
    segmentor: StaticEditSegmentor,
    cellView: IStaticCellView,
    segmentBitmap: Bitmap,
    sourceBitmap: Bitmap,
    maskBitmap: Bitmap,
    finishBlock: (() -> Unit)?
) {
    val saveMaskJob = async {
        segmentor.saveMaskBitmap(maskBitmap)
    }
    // A null save result is stored on the cell as an empty path and passed on unchanged.
    val maskPath = saveMaskJob.await() ?: ""
    cellView.setMaskImgPath(maskPath)
    val p2_1Path = cellView.getStaticElement().localImageSrcPath ?: ""
    withContext(Dispatchers.Main) {
        segmentor.applySegmentFace(
            cellView.getLayerId(),
            segmentBitmap,
            sourceBitmap,
            maskPath,
            p2_1Path
        )
        // finishBlock runs on the main dispatcher, only after applySegmentFace has returned.
        finishBlock?.invoke()
    }
}
