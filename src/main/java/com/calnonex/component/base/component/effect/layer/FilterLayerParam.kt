/*
 * Carries a source bitmap, a context, the layer identity and mutable filter settings to
 * EffectProcessor.processFilter.
 */
package com.calnonex.component.base.component.effect.layer

import android.content.Context
import android.graphics.Bitmap

class FilterLayerParam(
    val inputBitmap: Bitmap,
    val context: Context,
    val name: String?,
    val layerId: String
) {
    /**
     * The id starts empty, and resultBitmap and alpha start null, until the caller sets them.
     */
    var filterId = ""
    var resultBitmap: Bitmap? = null
    var alpha: Float?=null
    // 3x3 identity matrix
    var colorMatrix: FloatArray? = floatArrayOf(1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f)
}
