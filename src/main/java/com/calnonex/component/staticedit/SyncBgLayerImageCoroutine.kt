/*
 * Writes a new background bitmap to a file path and into a cell view's layer. It does not suspend,
 * and SyncBgLayerP2Coroutine runs it on the IO dispatcher.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView

class SyncBgLayerImageCoroutine(
    private val newBg: Bitmap?,
    private val editComponent: StaticEditComponentImpl,
    private val p2_1Path: String,
    private val view: IStaticCellView,
) {
    operator fun invoke() {
        if (newBg != null && !newBg.isRecycled) {
            editComponent.saveBitmapToPath(newBg, p2_1Path)
            // Checked again after the file write, because the background is shared between views
            // and is recycled after the last one.
            if (!newBg.isRecycled) {
                // Mutable ARGB_8888 copies keep saveLayerBitmap off the shared background and the
                // view's live stroke bitmap, and the old copy is recycled after use.
                val oldCanvasBitmap = view.getStrokeBitmap()?.copy(Bitmap.Config.ARGB_8888, true)
                val canvasBitmap = newBg.copy(Bitmap.Config.ARGB_8888, true)
                editComponent.saveLayerBitmap(
                    canvasBitmap,
                    view,
                    oldCanvasBitmap
                )
                oldCanvasBitmap?.recycle()
            }

        }
    }

}
