package com.calnonex.component.base.empty_component

import com.calnonex.component.base.component.animation.*
import android.graphics.Bitmap
import com.cydelor.facesegment.FaceSegmentView
import com.calnonex.component.base.component.animation.AnimationComponent

/**
 * Placeholder that ComponentFactory installs while no module has registered a AnimationComponent:
 * calls that return nothing are ignored, the others throw NotImplementedError.
 */
class EmptyAnimationComponent : AnimationComponent {
    override fun applyBokeh(source: Bitmap, mask: Bitmap, type: FaceSegmentView.BokehType, level: Float, finishBlock: (Bitmap?) -> Unit) {
    }

    override fun release() {
    }

}
