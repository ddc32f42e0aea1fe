package com.calnonex.component.base.component.effect.layer

import android.graphics.Bitmap

/**
 * Re-declares the image getters; no new members.
 */
interface ImageLayerProperties : LayerProperties {

    override fun getImageBitmap(): Bitmap?
    override fun getImagePath(): String
    override fun getImageScale(): Float
}
