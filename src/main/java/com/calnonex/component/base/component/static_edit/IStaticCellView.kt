package com.calnonex.component.base.component.static_edit

import android.content.Context
import com.calnonex.component.base.component.static_edit.icellview.ILayer

/** One cell of a template's canvas: the view that shows one layer. */
interface IStaticCellView {
    fun getContext(): Context
    fun getLayerId(): String
    val staticElement: IStaticElement?
    val layer: ILayer?
    var viewType: CellTypeEnum?
}
