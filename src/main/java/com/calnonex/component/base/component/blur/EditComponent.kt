package com.calnonex.component.base.component.blur

import android.graphics.Bitmap
import com.calnonex.component.base.component.animation.AnimationComponent

/** The blur module's component, held in ComponentFactory's animation slot. */
typealias EditComponent = AnimationComponent

/** The photo and mask a blur edits. */
interface ComponentConfig {
    var maskBitmap: Bitmap
    var bgBitmap: Bitmap
}

/** Touches on the blur's view. */
interface TouchCallback {
    fun onTouch(x: Float, y: Float)
}
