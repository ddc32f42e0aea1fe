/*
 * Wraps a single lookup of the cell view's layer bitmap through
 * editComponent.getLayerP2_1BmpViaId, which callers run later through execute.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponentImpl

class VideoSegmentBitmapJob(
    private val editComponent: StaticEditComponentImpl,
    private val cellView: IStaticCellView,
) {
    fun execute(): Bitmap? {
        // 获取当前Cell图层ID的P2.1图像
        return editComponent.getLayerP2_1BmpViaId(cellView.getLayerId())
    }
}
