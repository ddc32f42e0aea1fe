package com.calnonex.text.component.interpolator

import android.view.animation.DecelerateInterpolator

internal class DecelerateInterpolator2(
    private val factor: Float
) : DecelerateInterpolator(factor)
