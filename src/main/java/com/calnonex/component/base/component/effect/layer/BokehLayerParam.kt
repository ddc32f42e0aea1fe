/*
 * Carries a source bitmap, its mask, a context and the layer identity to
 * EffectProcessor.processBokeh.
 */
package com.calnonex.component.base.component.effect.layer

import android.content.Context
import android.graphics.Bitmap
import com.cydelor.facesegment.FaceSegmentView

class BokehLayerParam(
    val inputBitmap: Bitmap,
    val context: Context,
    val maskBitmap: Bitmap,
    val name: String?,
    val layerId: String
) {
    /**
     * DISK type and level 0 are the defaults until the caller changes them.
     */
    var bokehType = FaceSegmentView.BokehType.DISK
    var bokehLevel = 0
}
