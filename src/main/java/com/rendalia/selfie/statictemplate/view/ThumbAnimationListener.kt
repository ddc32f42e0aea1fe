/*
 * Per-frame update for the thumb animation: copies the animator's Float value into thumbX and
 * invalidates, so onDraw's animating branch paints it through drawCurrent.
 */
package com.rendalia.selfie.statictemplate.view

import android.animation.ValueAnimator

/**
 * Moves the thumb of [ShardsPressedBar] to the animated x position on each frame.
 */
internal class ThumbAnimationListener(private val bar: ShardsPressedBar) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        bar.thumbX = animation.animatedValue as Float
        bar.invalidate()
    }
}
