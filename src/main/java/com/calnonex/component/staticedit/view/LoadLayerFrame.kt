/*
 * Loads firstPath as a still image, writes it to framePath and, once saving succeeds, applies that
 * file to the cell on the main thread.
 */
package com.calnonex.component.staticedit.view

import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.staticedit.BitmapLoader
import com.calnonex.component.base.utils.BitmapRecycler
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun StaticModelRootView.loadLayerFrame(
    firstPath: String,
    framePath: String,
    cellViewElement: IStaticElement,
    cellView: StaticModelCellView,
) {
    val oBitmap = BitmapLoader.loadBitmap(context, firstPath)
    // A null load skips every step, leaving the cell as it was.
    if (oBitmap != null) {
        try {
            BitmapRecycler.saveBitmap(oBitmap, framePath)
            // Recycled right after saving, since only the file at framePath is used from here on.
            oBitmap.recycle()
            withContext(Dispatchers.Main) {
                applyLayerFrame(cellViewElement, framePath, cellView)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
