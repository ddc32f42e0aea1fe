/*
 * Moves the scale linearly from the start scale to the end scale with progress, and applies it to
 * x, y or both axes depending on the animation id.
 */
package com.calnonex.text.component.animation

import com.calnonex.text.component.model.AnimatorType
import com.calnonex.text.component.model.TextAnimationConfig
import com.calnonex.text.component.model.TextInfo

private class DynamicTextAnimatorScaleLambda(
    private val animatorInfo: TextAnimationConfig,
    private val textInfo: TextInfo
) : Function1<Float, Unit> {
    override fun invoke(value: Float) {
        // With a start of 1, an end of 2 and a value of 0.25, the scale is 1.25.
        val fract =
            animatorInfo.getStartScale() + (value) * (animatorInfo.getEndScale() - animatorInfo.getStartScale())
        val type = animatorInfo.getId()
        // Ids other than scale, scale_x and scale_y leave the text item unchanged.
        when {
            type == AnimatorType.SCALE.typeValue -> {
                textInfo.setScaleX(fract)
                textInfo.setScaleY(fract)
            }
            type == AnimatorType.SCALE_X.typeValue -> {
                textInfo.setScaleX(fract)
            }
            type == AnimatorType.SCALE_Y.typeValue -> {
                textInfo.setScaleY(fract)
            }
        }
    }
}
