/*
 * Every event has an empty default body, so an implementer overrides only the events it needs.
 */
package com.calnonex.component.base.component.text

import android.graphics.Rect

/** Events of a dynamic-text view. */
interface DynamicTextCallback {
    fun onTap(view: DynamicText) {}
    fun onEdit(view: DynamicText) {}
    fun onDelete(view: DynamicText) {}
    fun onScaleStart(view: DynamicText) {}
    fun onBorderRectChanged(rect: Rect) {}
    fun onConfigApplied() {}
}
