/*
 * Layer input whose mask bitmap stays null until a caller assigns one.
 */
package com.calnonex.component.base.component.param

import android.content.Context
import android.graphics.Bitmap

class MaskLayerParam(
    val inputBitmap: Bitmap,
    val context: Context,
    val tag: String?,
    val layerId: String
) {
    var maskBitmap: Bitmap? = null
}
