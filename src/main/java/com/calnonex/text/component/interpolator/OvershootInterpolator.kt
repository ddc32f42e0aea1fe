/*
 * Android's OvershootInterpolator with the given tension, adding no behaviour.
 */
package com.calnonex.text.component.interpolator

import android.view.animation.OvershootInterpolator

internal class OvershootInterpolator(
    private val tension: Float
) : OvershootInterpolator(tension)
