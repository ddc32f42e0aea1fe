package com.calnonex.component.base.component.param

import android.content.Context
import android.graphics.Bitmap

class MatrixLayerParam(
    val inputBitmap: Bitmap,
    val context: Context,
    val tag: String?,
    val layerId: String
) {

    var previewBitmap: Bitmap? = null

    var scale: Float? = null

    var label: String = ""

    /**
     * Nine values forming the 3x3 identity matrix; nullable so it can be cleared.
     */
    var matrix: FloatArray? = floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)

}
