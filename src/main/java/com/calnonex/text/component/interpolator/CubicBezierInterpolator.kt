package com.calnonex.text.component.interpolator

import android.view.animation.PathInterpolator

/** Easing along the cubic Bezier curve from (0,0) to (1,1) with control points (x1,y1), (x2,y2). */
internal class CubicBezierInterpolator(
    x1: Float,
    y1: Float,
    x2: Float,
    y2: Float
) : PathInterpolator(x1, y1, x2, y2)
