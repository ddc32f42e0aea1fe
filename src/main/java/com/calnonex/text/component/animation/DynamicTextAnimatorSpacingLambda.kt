/*
 * Animates letter spacing on the animator's TextPaint, then rebuilds its line, char and word text
 * lists and sets every char's alpha to 255.
 */
package com.calnonex.text.component.animation

import android.os.Build

private class DynamicTextAnimatorSpacingLambda(
    private val value: Float,
    private val animator: DynamicTextAnimator
) : Function1<Float, Unit> {
    override fun invoke(value: Float) {
        // A positive target spreads from 0 up to the target; otherwise fract runs from -1 to 0, so
        // a target of -0.2 gives a spacing that moves from 0.2 to 0.
        val fract = if (this.value > 0) {
            (value)
        } else {
            (value - 1)
        }
        val letterSpacing = this.value * (fract)
        // setLetterSpacing needs API 21; below that the spacing stays unchanged, but the lists are
        // still rebuilt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animator.getTextPaint().setLetterSpacing(letterSpacing)
        }
        animator.setLineTexts(animator.lineTextsOf())
        animator.setCharTexts(animator.charTextsOf())
        animator.setWordTexts(animator.wordTextsOf())
        for (char in animator.getCharTexts()) {
            char.setAlpha(255)
        }
    }
}
