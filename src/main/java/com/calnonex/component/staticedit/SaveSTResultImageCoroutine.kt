/*
 * Reads the cell view's layer id and passes it, with the edit component, to saveAutoEditParam
 * inside a suspend call.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.extension.saveAutoEditParam

class SaveSTResultImageCoroutine(
    private val editComponent: StaticEditComponentImpl,
    private val cellView: IStaticCellView,
) {
    suspend operator fun invoke() {
        val layerId = cellView.layerId
        saveAutoEditParam(editComponent, layerId)
    }

}
