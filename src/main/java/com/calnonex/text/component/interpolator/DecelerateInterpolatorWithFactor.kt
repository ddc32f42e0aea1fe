/*
 * Android's DecelerateInterpolator with the given factor, adding no behaviour.
 */
package com.calnonex.text.component.interpolator

import android.view.animation.DecelerateInterpolator

internal class DecelerateInterpolatorWithFactor(
    private val factor: Float
) : DecelerateInterpolator(factor)
