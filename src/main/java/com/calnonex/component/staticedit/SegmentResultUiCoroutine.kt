/*
 * Applies an already saved segment result using mask, original mask and image paths supplied by
 * the caller. It then records the mask in the edit parameters and calls finishBlock. There is no
 * dispatcher switch, so every step runs in the caller's context.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.IStaticCellView

suspend fun segmentResultUiCoroutine(
    segmentor: StaticEditSegmentor,
    cellView: IStaticCellView,
    segmentBitmap: Bitmap,
    sourceBitmap: Bitmap,
    maskPath: String,
    orgmaskPath: String,
    p2_1Path:String,
    maskBitmap:Bitmap?,
    kSizeLevel: KSizeLevel,
    finishBlock: (() -> Unit)?
) {
    // The text formula given to applySegment is always empty.
    val processTextFormula = ""
    segmentor.applySegment(
        cellView.getLayerId(),
        segmentBitmap,
        sourceBitmap,
        maskPath,
        orgmaskPath,
        p2_1Path,
        processTextFormula,
        maskBitmap,
        kSizeLevel
    )
    // Stores maskPath, not orgmaskPath, with the bitmap under the layer id.
    segmentor.getEditParam().saveVideoSegmentResult(
        cellView.getLayerId(),
        maskBitmap,
        maskPath
    )
    finishBlock?.invoke()
}
