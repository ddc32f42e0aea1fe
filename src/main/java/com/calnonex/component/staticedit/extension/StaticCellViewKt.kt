/*
 * Computes a cell view's on-screen bounds as a Rect from its screen position plus its width and
 * height.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Rect

import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.view.StaticModelCellView

fun IStaticCellView.getScreenRect(): Rect {
    val location = IntArray(2)
    // Throws ClassCastException unless the receiver is a StaticModelCellView.
    val view = this as StaticModelCellView
    view.getLocationOnScreen(location)
    val x = location[0]
    val y = location[1]
    // For example, a view at (10, 20) sized 100x50 gives Rect(10, 20, 110, 70).
    return Rect(x, y, x + view.width, y + view.height)
}
