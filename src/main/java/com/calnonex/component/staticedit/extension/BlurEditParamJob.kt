/*
 * Loads the cell's layer bitmap through editComponent.loadLayerBitmap, using the cell view's own
 * context and layer id. execute may return null.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponentImpl

class BlurEditParamJob(
    private val editComponent: StaticEditComponentImpl,
    private val cellView: IStaticCellView,
) {
    fun execute(): Bitmap? {
        return editComponent.loadLayerBitmap(cellView.getContext(), cellView.getLayerId())
    }
}
