/*
 * On each frame, sets a text item's alpha to the animator's alpha for the progress value.
 */
package com.calnonex.text.component.animation

import com.calnonex.text.component.model.TextInfo

private class DynamicTextAnimatorWidthLambda(
    private val textInfo: TextInfo,
    private val animator: DynamicTextAnimator
) : Function1<Float, Unit> {
    override fun invoke(value: Float) {
        textInfo.setAlpha(animator.toAlphaOf(value))
    }
}
