/*
 * Carries a source bitmap, a context, the layer identity and mutable stroke settings to
 * EffectProcessor.processStroke.
 */
package com.calnonex.component.base.component.effect.layer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.calnonex.component.base.component.stroke.StrokeType

class StrokeLayerParam(
    val inputBitmap: Bitmap,
    val context: Context,
    val name: String?,
    val layerId: String
) {
    /**
     * Defaults are type NONE, white, width 10, alpha 1 and softness 0. Softness may also be set to
     * null.
     */
    var strokeType = StrokeType.NONE
    var strokeColor = Color.WHITE
    var strokeBitmap: Bitmap? = null
    var strokeWidth = 10f
    var strokeAlpha = 1f
    var strokeSoftness:Float? = 0f
    var strokePath: String? = null
    var strokeMode: String = ""
    /**
     * strokeTag is a val, so it stays empty on every instance.
     */
    val strokeTag: String = ""
}
