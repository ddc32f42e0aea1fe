/*
 * Holds a layer's source bitmap, context, name and id privately, plus an optional mask set after
 * construction.
 */
package com.calnonex.component.base.component.effect.layer

import android.content.Context
import android.graphics.Bitmap

class LayerInputParam(
    private val inputBitmap: Bitmap,
    private val context: Context,
    private val name: String?,
    private val layerId: String
) {
    private var mask: Bitmap? = null

    /**
     * Passing null clears any mask set earlier.
     */
    fun setMask(mask: Bitmap?) {
        this.mask = mask
    }
}
