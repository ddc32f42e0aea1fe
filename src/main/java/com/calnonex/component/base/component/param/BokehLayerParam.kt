package com.calnonex.component.base.component.param

import android.content.Context
import android.graphics.Bitmap
import com.cydelor.facesegment.FaceSegmentView

/**
 * Bokeh input that requires a mask at construction. The blur type starts as DISK and the level
 * starts at 0.
 */
class BokehLayerParam(
    val inputBitmap: Bitmap,
    val context: Context,
    val maskBitmap: Bitmap,
    val tag: String?,
    val layerId: String
) {

    var bokehType = FaceSegmentView.BokehType.DISK

    var bokehLevel = 0
}
