package com.calnonex.component.base.component.animation

import android.content.Context
import android.graphics.Bitmap
import com.cydelor.facesegment.FaceSegmentView
import com.calnonex.component.base.component.static_edit.icellview.IAction

/**
 * Blurs a photo's background around its cut-out mask: bokeh of a given shape and strength, or the
 * effect a layer's action names. The blur module registers it.
 */
interface AnimationComponent {
    fun applyBokeh(
        context: Context,
        bokenType: FaceSegmentView.BokehType,
        maskBitmap: Bitmap,
        sourceBitmap: Bitmap,
        intensity: Int,
        finishBlock: (Bitmap) -> Unit
    )

    fun applyAction(context: Context, action: IAction, maskBitmap: Bitmap, sourceBitmap: Bitmap, finishBlock: (Bitmap) -> Unit)

    /** Frees the bitmaps and views of the last effect. */
    fun clear()

    fun release() = clear()
}
