/*
 * Switches to the main dispatcher before applying the failure-path frame, because reconfiguring
 * the cell view is UI work.
 */
package com.calnonex.component.staticedit.view

import com.calnonex.component.base.component.static_edit.IStaticElement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun withMainFailedLayerFrame(
    cellViewElement: IStaticElement,
    framePath: String,
    cellView: StaticModelCellView,
) {
    withContext(Dispatchers.Main) {
        applyFailedLayerFrame(cellViewElement, framePath, cellView)
    }
}
