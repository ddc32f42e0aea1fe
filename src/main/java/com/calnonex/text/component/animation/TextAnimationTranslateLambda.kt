/*
 * Moves one TextInfo horizontally by writing the translation that TextAnimation computes for the
 * current progress.
 */
package com.calnonex.text.component.animation

import com.calnonex.text.component.model.TextInfo

internal class TextAnimationTranslateLambda(
    private val textInfo: TextInfo,
    private val textAnimation: TextAnimation
) : (Float) -> Unit {
    override fun invoke(p1: Float) {
        textInfo.translationX = textAnimation.computeTranslation(p1)
    }
}
