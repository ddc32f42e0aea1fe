/*
 * Success-path step that applies the decoded frame's saved file to the cell view.
 */
package com.calnonex.component.staticedit.view

import com.calnonex.component.base.component.static_edit.IStaticElement

internal fun applySuccessLayerFrame(cellViewElement: IStaticElement, framePath: String, cellView: StaticModelCellView) {
    applyLayerFrame(cellViewElement, framePath, cellView)
}
