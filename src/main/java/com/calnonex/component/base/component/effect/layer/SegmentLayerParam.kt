/*
 * Carries a source bitmap, a context and the layer identity to EffectProcessor.processSegment,
 * with size settings set after construction.
 */
package com.calnonex.component.base.component.effect.layer

import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.LayerInfo
import com.calnonex.component.base.component.segment.KSizeLevel

class SegmentLayerParam(
    val inputBitmap: Bitmap,
    val context: Context,
    val name: String?,
    val layerId: String
) {
    /**
     * size starts at LayerInfo.DEFAULT_SIZE and sizeLevel at NONE until the caller sets them.
     */
    var size = LayerInfo.DEFAULT_SIZE
    var sizeLevel = KSizeLevel.NONE
}
