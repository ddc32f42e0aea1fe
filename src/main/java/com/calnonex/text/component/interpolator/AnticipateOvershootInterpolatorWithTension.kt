/*
 * An AnticipateOvershootInterpolator that passes the given tension straight to the platform
 * constructor.
 */
package com.calnonex.text.component.interpolator

import android.view.animation.AnticipateOvershootInterpolator

internal class AnticipateOvershootInterpolatorWithTension(
    private val tension: Float
) : AnticipateOvershootInterpolator(tension) {

}
