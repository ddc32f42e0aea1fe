package com.calnonex.component.base.component.effect.layer

import android.graphics.Bitmap

/**
 * Re-declares the image getters, and gives the strength of the layer's filter.
 */
interface ImageLayerProperties : LayerProperties {

    override fun getImageBitmap(): Bitmap?
    override fun getImagePath(): String
    override fun getImageScale(): Float
    fun getFilterStrength(): Float
}
