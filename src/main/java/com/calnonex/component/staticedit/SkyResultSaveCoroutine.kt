/*
 * Saves the mask and the background bitmaps concurrently, waits for both, then applies the sky
 * filter to the cell's layer and signals completion.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.saveAutoSkyResultAsync(
    prePath: String,
    segmentor: StaticEditSegmentor,
    cellView: IStaticCellView,
    segImg: Bitmap,
    skyResultImg: Bitmap,
    finishBlock: (() -> Unit)?,
    maskImg: Bitmap
) {
    // The mask and the background image are written in parallel on the IO dispatcher.
    val saveMaskJob = async(Dispatchers.IO) { segmentor.run { maskImg.saveMaskBitmap() } }
    // The timestamp is shifted by 10, so at time 1000000 the name ends with 1000010.jpg.
    val bgPath = prePath + "thumb_bg_p2_1_" + (System.currentTimeMillis() + 10) + ".jpg"
    val bgJob = async(Dispatchers.IO) {
        segmentor.run {
            skyResultImg.saveTempBitmap(bgPath)
        }
    }
    // A null mask path becomes an empty string, and both saves finish before applySkyFilter runs.
    val maskPath: String = saveMaskJob.await() ?: ""
    bgJob.await()
    segmentor.applySkyFilter(cellView.getLayerId(), segImg, skyResultImg, maskPath, bgPath)
    finishBlock?.invoke()
}
