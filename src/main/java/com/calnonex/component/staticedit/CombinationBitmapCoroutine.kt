/*
 * Shows a combined bitmap on a cell, then reruns that cell layer's effect processing on the IO
 * dispatcher. It calls the finish callback only after that work has completed.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal class CombinationBitmapCoroutine(
    private val cellView: IStaticCellView,
    private val combinationBmp: Bitmap,
    private val finishBlock: (() -> Unit)?,
    private val editComponent: StaticEditComponentImpl
) {
    suspend fun run(scope: CoroutineScope) {
        cellView.setP2Bitmap(combinationBmp)
        val job = scope.async(Dispatchers.IO) {
            CombinationLayerJobCoroutine(editComponent, cellView).run()
        }
        // Waiting here keeps the callback from firing before the layer work ends. A failure in
        // that work is rethrown here, and the callback is then skipped.
        job.await()
        finishBlock?.invoke()
    }
}
