/*
 * Applies a beauty result to a cell view, then recycles the bitmap and calls the finish callback.
 * Each step runs on the main dispatcher, one after the other.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.staticedit.view.StaticModelCellView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveBeautyResultCoroutine(
    private val cellView: StaticModelCellView,
    private val beautyBitmap: Bitmap,
    private val editComponent: StaticEditComponent,
    private val finishBlock: (() -> Unit)?
) {
    suspend fun run() {
        withContext(Dispatchers.Main) {
            SaveBeautyCellViewCoroutine(cellView, beautyBitmap, editComponent).run()
        }
        // This runs only after the cell view update returns, because recycling first would hand
        // the view a recycled bitmap.
        withContext(Dispatchers.Main) {
            SaveBeautyFinishCoroutine(beautyBitmap, finishBlock).run()
        }
    }
}
