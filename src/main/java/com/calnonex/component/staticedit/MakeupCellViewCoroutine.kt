/*
 * Puts a makeup result bitmap on a cell view, running on the caller's thread.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.staticedit.view.StaticModelCellView

internal class MakeupCellViewCoroutine(
    private val cellView: StaticModelCellView,
    private val makeupBitmap: Bitmap,
    private val editComponent: StaticEditComponent
) {
    fun run() {
        // If the cell already has a P2 bitmap, the makeup bitmap replaces it directly. Otherwise
        // the view gets a version passed through processCellBitmap, and the raw bitmap is also
        // stored with addToTemp set.
        if (cellView.hasP2Bitmap()) {
            cellView.setP2Bitmap(makeupBitmap)
        } else {
            cellView.setP2Bitmap(editComponent.processCellBitmap(cellView, makeupBitmap))
            editComponent.setCellP2Bitmaps(cellView, makeupBitmap, addToTemp = true)
        }
    }
}
