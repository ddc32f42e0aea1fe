package com.calnonex.component.base.empty_component

import com.calnonex.component.base.component.animation.*
import android.content.Context
import android.graphics.Bitmap
import com.cydelor.facesegment.FaceSegmentView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.animation.AnimationComponent

/**
 * Placeholder that ComponentFactory installs while no module has registered a AnimationComponent:
 * calls that return nothing are ignored, the others throw NotImplementedError.
 */
class EmptyAnimationComponent : AnimationComponent {
    override fun applyBokeh( context: Context, bokenType: FaceSegmentView.BokehType, maskBitmap: Bitmap, sourceBitmap: Bitmap, intensity: Int, finishBlock: (Bitmap) -> Unit ) {
    }

    override fun applyAction(context: Context, action: IAction, maskBitmap: Bitmap, sourceBitmap: Bitmap, finishBlock: (Bitmap) -> Unit) {
    }

    override fun clear() {
    }
}
