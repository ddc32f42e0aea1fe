/*
 * Points the element's source and target image paths at the saved frame, clears engineImgPath,
 * then reconfigures the cell view with it.
 */
package com.calnonex.component.staticedit.view

import com.calnonex.component.base.component.static_edit.IStaticElement

internal fun applyLayerFrame(cellViewElement: IStaticElement, framePath: String, cellView: StaticModelCellView) {
    cellViewElement.localImageTargetPath = framePath
    cellViewElement.localImageSrcPath = framePath
    cellViewElement.engineImgPath = null
    cellView.configureElement(cellViewElement)
}
