/*
 * Stroke settings for one layer. By default there is no stroke type, the color is white, the width
 * is 10, opacity is full and the offset is 0.
 */
package com.calnonex.component.base.component.param

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.calnonex.component.base.component.stroke.StrokeType

class StrokeLayerParam(
    val inputBitmap: Bitmap,
    val context: Context,
    val tag: String?,
    val layerId: String
) {
    var strokeBitmap: Bitmap? = null

    var strokePath: String? = null

    var strokeType: StrokeType = StrokeType.NONE

    var strokeColor: Int = Color.WHITE

    var strokeWidth: Float = 10f

    var opacity: Float = 1f

    /**
     * Nullable, unlike the other numeric fields, so callers can clear the offset entirely.
     */
    var strokeOffset: Float? = 0f

    var strokeLabel: String = ""

    var description: String = ""
}
