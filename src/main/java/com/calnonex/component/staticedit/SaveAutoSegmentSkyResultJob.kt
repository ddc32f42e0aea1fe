/*
 * Sky counterpart of the general job. It saves a single mask, stores its path on the cell view,
 * then applies the sky result on the main thread and calls the optional finish callback.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class SaveAutoSegmentSkyResultJob(
    private val cellView: IStaticCellView,
    private val segmentor: CutoutEditInterface,
    private val maskBitmap: Bitmap,
    private val segmentBitmap: Bitmap,
    private val sourceBitmap: Bitmap,
    private val finishBlock: (() -> Unit)?
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The single async is awaited at once, so this call suspends until the save in the
        // caller's scope finishes.
        val maskPathDef = scope.async {
            segmentor.saveMaskBitmap(maskBitmap)
        }
        val maskPath = maskPathDef.await().orEmpty()
        cellView.setMaskImgPath(maskPath)
        val localImageSrcPath = cellView.staticElement.localImageSrcPath.orEmpty()
        withContext(Dispatchers.Main) {
            // Unlike the general job, the segmentor receives only the layer id, with no
            // original-mask path or size level.
            segmentor.applySegmentSky(cellView.layerId, segmentBitmap, sourceBitmap, maskPath, localImageSrcPath)
            finishBlock?.invoke()
        }
    }
}
