/*
 * Returns the display's width and height in pixels from the context's display metrics.
 */
package com.calnonex.component.base.utils

import android.content.Context
import android.graphics.Point

object ScreenUtils {
    @JvmStatic
    fun getScreenSize(context: Context): Point =
        context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }
}
