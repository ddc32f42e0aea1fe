/*
 * Animates the TextView's letter spacing with progress, then has TextAnimation recompute the
 * translation, top offset and right offset from their base values, and makes every text element
 * fully opaque.
 */
package com.calnonex.text.component.animation

import android.os.Build
import com.calnonex.text.component.model.TextInfo

internal class TextAnimationSpacingLambda(
    private val value: Float,
    private val textAnimation: TextAnimation
) : (Float) -> Unit {
    override fun invoke(p1: Float) {
        // For a negative value the factor runs from -1 to 0; with value -0.2 the spacing goes from
        // 0.2 down to 0, while a positive value goes from 0 up to value.
        val p = if (value > 0) {
            p1
        } else {
            p1 - 1
        }
        val letterSpaceValue = p * value
        // letterSpacing needs API 21; older devices skip the spacing but still run the offset and
        // alpha updates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textAnimation.textView.letterSpacing = letterSpaceValue
        }
        textAnimation.computeTranslation(textAnimation.getTranslationBase())
        textAnimation.computeTopOffset(textAnimation.getTopBase())
        textAnimation.computeRightOffset(textAnimation.getRightBase())
        textAnimation.getTextInfos().forEach { info: TextInfo ->
            info.alpha = 255
        }
    }
}
