/*
 * Saves the mask bitmaps produced by automatic segmentation and then gives the saved paths and
 * bitmaps to the segmentor to apply to a cell view. Calling the job starts two saves in the
 * caller's scope and waits for both. It then stores the mask path on the cell view and switches to
 * the main thread to apply the result. The optional finish callback runs only after
 * applySegmentResult returns.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class SaveAutoSegmentResultJob(
    private val cellView: IStaticCellView,
    private val segmentor: CutoutEditInterface,
    private val maskBitmap: Bitmap,
    private val orgMaskBitmap: Bitmap,
    private val segmentBitmap: Bitmap,
    private val sourceBitmap: Bitmap,
    private val kSizeLevel: KSizeLevel,
    private val finishBlock: (() -> Unit)?
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Both masks are saved concurrently before the results are applied on the main thread
        val maskPathDef = scope.async {
            segmentor.saveMaskBitmap(maskBitmap)
        }
        val maskOrgPathDef = scope.async {
            segmentor.getMaskOrgPath(orgMaskBitmap)
        }
        // Either path may be null, and null becomes an empty string.
        val maskPath = maskPathDef.await().orEmpty()
        val maskOrgPath = maskOrgPathDef.await().orEmpty()
        cellView.setMaskImgPath(maskPath)
        val localImageSrcPath = cellView.staticElement.localImageSrcPath.orEmpty()
        withContext(Dispatchers.Main) {
            segmentor.applySegmentResult(cellView, segmentBitmap, sourceBitmap, maskPath, maskOrgPath, localImageSrcPath, maskBitmap, kSizeLevel)
            // Runs on the main thread after the result is applied; it is skipped when a save or
            // the apply call throws.
            finishBlock?.invoke()
        }
    }
}
