/*
 * Saves a mask that may be null on the IO dispatcher and stores the returned path on the cell. It
 * then applies the segment, records the result in the edit parameters and calls finishBlock.
 * Unlike the face variant, only the save switches dispatcher, so the later steps run in the
 * caller's context.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun CoroutineScope.saveAutoSegmentResultCoroutine(
    segmentor: StaticEditSegmentor,
    cellView: IStaticCellView,
    segmentBitmap: Bitmap,
    sourceBitmap: Bitmap,
    maskBitmap:Bitmap?,
    kSizeLevel: KSizeLevel,
    finishBlock: (() -> Unit)?
) {
    val saveMaskJob = async(Dispatchers.IO) {
        segmentor.saveMaskBitmap(maskBitmap)
    }
    // The async is awaited at once, so the save is sequential; a null path is kept as an empty
    // string.
    val maskPath = saveMaskJob.await() ?: ""
    cellView.setMaskImgPath(maskPath)
    val p2_1Path = cellView.getStaticElement().localImageSrcPath ?: ""
    // The text formula given to applySegment is always empty here.
    val processTextFormula = ""
    // the saved mask also serves as the original mask
    segmentor.applySegment(
        cellView.getLayerId(),
        segmentBitmap,
        sourceBitmap,
        maskPath,
        maskPath,
        p2_1Path,
        processTextFormula,
        maskBitmap,
        kSizeLevel
    )
    // Records the same mask bitmap and path under the layer id, after the segment has been
    // applied.
    segmentor.getEditParam().saveVideoSegmentResult(
        cellView.getLayerId(),
        maskBitmap,
        maskPath
    )
    finishBlock?.invoke()
}
