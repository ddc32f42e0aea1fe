/*
 * Runs when a thumb animation ends. It pins thumbX to the current target and clears animating so
 * touches and new animations are allowed again. It clears laidOut so the next draw paints at the
 * target directly, then requests that redraw.
 */
package com.rendalia.selfie.statictemplate.view

import android.animation.Animator

/**
 * Settles the thumb on its target position and resets the animation state
 * once the thumb animation of [ShardsPressedBar] ends.
 */
internal class AnimationEndListener(private val bar: ShardsPressedBar) : Animator.AnimatorListener {

    override fun onAnimationCancel(animation: Animator) = Unit

    override fun onAnimationEnd(animation: Animator) {
        bar.thumbX = bar.computeThumbPosition()
        bar.animating = false
        bar.laidOut = false
        bar.invalidate()
    }

    override fun onAnimationRepeat(animation: Animator) = Unit

    override fun onAnimationStart(animation: Animator) = Unit
}
