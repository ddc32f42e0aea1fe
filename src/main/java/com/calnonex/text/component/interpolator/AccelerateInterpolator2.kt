package com.calnonex.text.component.interpolator

import android.view.animation.AccelerateInterpolator

internal class AccelerateInterpolator2(
    private val factor: Float
) : AccelerateInterpolator(factor)
