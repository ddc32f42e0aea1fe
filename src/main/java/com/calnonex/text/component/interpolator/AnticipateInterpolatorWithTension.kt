/*
 * An AnticipateInterpolator that passes the given tension to the platform constructor.
 */
package com.calnonex.text.component.interpolator

import android.view.animation.AnticipateInterpolator

internal class AnticipateInterpolatorWithTension(
    private val tension: Float
) : AnticipateInterpolator(tension) {

}
