/*
 * Puts a beauty result bitmap on a cell view, running on the caller's thread.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.staticedit.view.StaticModelCellView

internal class SaveBeautyCellViewCoroutine(
    private val cellView: StaticModelCellView,
    private val beautyBitmap: Bitmap,
    private val editComponent: StaticEditComponent
) {
    fun run() {
        // If the cell already has a P2 bitmap, the beauty bitmap replaces it directly. Otherwise
        // the view gets a version passed through processCellBitmap, and the raw bitmap is also
        // stored with addToTemp set.
        if (cellView.hasP2Bitmap()) {
            cellView.setP2Bitmap(beautyBitmap)
        } else {
            cellView.setP2Bitmap(editComponent.processCellBitmap(cellView, beautyBitmap))
            editComponent.setCellP2Bitmaps(cellView, beautyBitmap, addToTemp = true)
        }
    }
}
