package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.extension.startProcessEffectByLayerId

internal class CombinationLayerJobCoroutine(
    private val editComponent: StaticEditComponent,
    private val cellView: IStaticCellView
) {
    /**
     * Reprocesses effects for the layer this cell view belongs to, by its layer id.
     */
    suspend fun run() {
        editComponent.startProcessEffectByLayerId(cellView.getLayerId())
    }
}
