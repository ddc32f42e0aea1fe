/*
 * Hops onto the main dispatcher so the success-path frame is applied to the cell view on the UI
 * thread.
 */
package com.calnonex.component.staticedit.view

import com.calnonex.component.base.component.static_edit.IStaticElement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun withMainSuccessLayerFrame(
    cellViewElement: IStaticElement,
    framePath: String,
    cellView: StaticModelCellView,
) {
    withContext(Dispatchers.Main) {
        applySuccessLayerFrame(cellViewElement, framePath, cellView)
    }
}
