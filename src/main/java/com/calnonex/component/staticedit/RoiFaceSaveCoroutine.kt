/*
 * Passes the segment and source bitmaps, together with the cell's local image path, to
 * roiFaceSaveUi on the main dispatcher.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun roiFaceSaveCoroutine(
    segmentor: StaticEditSegmentor,
    cellView: IStaticCellView,
    segmentBitmap: Bitmap,
    sourceBitmap: Bitmap,
    finishBlock: () -> Unit
) {
    // A null local image path becomes an empty string, so roiFaceSaveUi always gets a non-null
    // value.
    val p2_1Path = cellView.getStaticElement().localImageSrcPath ?: ""
    withContext(Dispatchers.Main) {
        roiFaceSaveUi(segmentor, cellView, segmentBitmap, sourceBitmap, p2_1Path, finishBlock)
    }
}
