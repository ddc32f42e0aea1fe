/*
 * Interpolates linearly between the AnimatorInfo from and to values and applies the result to one
 * TextInfo's scale. The animator type decides whether both axes or only one are scaled.
 */
package com.calnonex.text.component.animation

import com.calnonex.text.component.model.AnimatorInfo
import com.calnonex.text.component.model.AnimatorType
import com.calnonex.text.component.model.TextInfo

internal class TextAnimationScaleLambda(
    private val animatorInfo: AnimatorInfo,
    private val textInfo: TextInfo
) : (Float) -> Unit {
    override fun invoke(p1: Float) {
        // Example: from 0.5, to 1.5 and p1 0.25 give 0.75.
        val curValue = animatorInfo.from + p1 * (animatorInfo.to - animatorInfo.from)
        // A type matching none of the three scale kinds leaves the TextInfo unchanged.
        when (animatorInfo.type) {
            AnimatorType.SCALE.typeValue -> {
                textInfo.scaleX = curValue
                textInfo.scaleY = curValue
            }
            AnimatorType.SCALE_X.typeValue -> {
                textInfo.scaleX = curValue
            }
            AnimatorType.SCALE_Y.typeValue -> {
                textInfo.scaleY = curValue
            }
        }
    }
}
