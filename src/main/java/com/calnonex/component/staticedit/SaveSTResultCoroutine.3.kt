package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Saves the cell's result on the IO dispatcher, then runs the optional callback.
 */
class SaveSTResultCoroutine(
    private val finishBlock: (() -> Unit)?,
    private val editComponent: StaticEditComponentImpl,
    private val cellView: IStaticCellView,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val job = scope.async(Dispatchers.IO) {
            SaveSTResultImageCoroutine(editComponent, cellView).invoke()
        }
        // Waiting here makes finishBlock run only after the save completes; a failed save throws
        // and skips it.
        job.await()
        finishBlock?.invoke()
    }
}
