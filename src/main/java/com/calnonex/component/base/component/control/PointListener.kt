package com.calnonex.component.base.component.control

import android.graphics.Point
import com.calnonex.component.base.PointComponent

/**
 * Receives a point from an EffectCallback after setPointListener; reset clears whatever setPoint
 * established.
 */
interface PointListener : PointComponent {
    fun setPoint(point: Point)
    fun reset()

    /** The effect's view is in place and takes edits. */
    fun onViewReady()

    fun onRenderStart()

    fun onRenderEnd()
}
