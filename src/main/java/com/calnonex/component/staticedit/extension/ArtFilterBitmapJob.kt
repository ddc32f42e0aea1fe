/*
 * Looks up the bitmap that editComponent.getLayerP2_1BmpViaId gives for the cell view's layer id;
 * execute passes a null result straight through.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponentImpl

class ArtFilterBitmapJob(
    private val editComponent: StaticEditComponentImpl,
    private val cellView: IStaticCellView,
) {
    fun execute(): Bitmap? {
        return editComponent.getLayerP2_1BmpViaId(cellView.getLayerId())
    }
}
