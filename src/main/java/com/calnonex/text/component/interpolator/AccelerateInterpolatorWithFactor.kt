/*
 * Android's AccelerateInterpolator with the given factor, adding no behaviour.
 */
package com.calnonex.text.component.interpolator

import android.view.animation.AccelerateInterpolator

internal class AccelerateInterpolatorWithFactor(
    private val factor: Float
) : AccelerateInterpolator(factor)
