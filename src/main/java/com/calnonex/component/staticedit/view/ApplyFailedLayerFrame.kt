/*
 * Failure-path step that applies the saved frame the same way the success path does.
 */
package com.calnonex.component.staticedit.view

import com.calnonex.component.base.component.static_edit.IStaticElement

internal fun applyFailedLayerFrame(cellViewElement: IStaticElement, framePath: String, cellView: StaticModelCellView) {
    applyLayerFrame(cellViewElement, framePath, cellView)
}
