package com.calnonex.component.base.component.animation

import android.graphics.Bitmap
import com.cydelor.facesegment.FaceSegmentView

/** Bokeh that grows on a photo around its cut-out mask. */
interface AnimationComponent {
    fun applyBokeh(source: Bitmap, mask: Bitmap, type: FaceSegmentView.BokehType, level: Float, finishBlock: (Bitmap?) -> Unit)

    fun release()
}
