/*
 * Adds fontHeight to TextPaint as the descent minus the ascent of its font metrics.
 */
package com.calnonex.component.base

import android.text.TextPaint

val TextPaint.fontHeight: Float
    get() {
        // Ascent is negative, so an ascent of -28 and a descent of 7 give 35.
        return fontMetrics.descent - fontMetrics.ascent
    }
