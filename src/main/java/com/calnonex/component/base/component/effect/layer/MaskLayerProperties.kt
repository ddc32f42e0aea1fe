package com.calnonex.component.base.component.effect.layer

import android.graphics.Bitmap

/**
 * Re-declares inherited members, and adds the double exposure's result and photo.
 */
interface MaskLayerProperties : LayerProperties {

    override fun setMaskPath(path: String)
    override fun getMaskPath(): String
    override fun getColorMatrix(): FloatArray?

    /** A double exposure's result, and the photo under it (what the effect editor saves). */
    fun getEditedBitmap(): Bitmap?
    fun getOriginBitmap(): Bitmap?
}
