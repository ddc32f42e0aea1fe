/*
 * Applies a makeup result to a cell view, then calls the finish callback and recycles the bitmap.
 * Each step runs on the main dispatcher, one after the other.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.staticedit.view.StaticModelCellView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveMakeupResultCoroutine(
    private val cellView: StaticModelCellView,
    private val makeupBitmap: Bitmap,
    private val editComponent: StaticEditComponent,
    private val finishBlock: (() -> Unit)?
) {
    suspend fun run() {
        withContext(Dispatchers.Main) {
            MakeupCellViewCoroutine(cellView, makeupBitmap, editComponent).run()
        }
        // This runs only after the cell view update returns, because the recycle inside it would
        // otherwise hand the view a recycled bitmap.
        withContext(Dispatchers.Main) {
            MakeupFinishCoroutine(finishBlock, makeupBitmap).run()
        }
    }
}
