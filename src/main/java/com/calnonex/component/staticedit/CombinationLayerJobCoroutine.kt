/*
 * Runs effect processing for the cell view's layer through the edit component, passing null as the
 * second argument.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.IStaticCellView

internal class CombinationLayerJobCoroutine(
    private val editComponent: StaticEditComponentImpl,
    private val cellView: IStaticCellView
) {
    suspend fun run() {
        editComponent.processEffectByLayerId(cellView.getLayerId(), null)
    }
}
