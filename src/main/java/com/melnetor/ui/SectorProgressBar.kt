/*
 * Draws a filled pie sector for the part of the circle that percent has not yet covered, so the
 * sector shrinks toward the top as percent rises. Color and starting percent come from XML
 * attributes. setPercent recomputes the angles on the UI thread, and onSizeChanged fits the
 * drawing oval inside the padding.
 */
package com.melnetor.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.melnetor.common.R

class SectorProgressBar : View {
    private lateinit var paint: Paint
    private lateinit var oval: RectF

    private var startAngle = 0f
    private var sweepAngle = 0f

    private var sectorColor = 0
    private var percent = 0

    constructor(context: Context) : super(context) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val types = context.obtainStyledAttributes(attrs, R.styleable.SectorProgressBar)
        try {
            sectorColor =
                types.getColor(R.styleable.SectorProgressBar_sector_color, 0x60000000)
            percent = types.getInteger(R.styleable.SectorProgressBar_sector_percent, 0)
        } finally {
            types.recycle()
        }
        initPaint()
    }

    private fun initPaint() {
        paint = Paint()
        paint.run {
            isAntiAlias = true
            color = sectorColor
        }

        // Converts percent to degrees, where 100 percent is 360°.
        updateAngles(3.6f * percent)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val paddingW = paddingLeft + paddingRight
        val paddingH = paddingBottom + paddingTop
        oval = RectF().apply {
            left = paddingLeft.toFloat()
            top = paddingTop.toFloat()
            // Works out to w minus paddingRight, so the oval spans exactly the content area inside
            // the padding.
            right = (paddingLeft + w - paddingW).toFloat()
            bottom = (paddingTop + h - paddingH).toFloat()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawArc(oval, startAngle, sweepAngle, true, paint)
    }

    private fun refresh() {
        invalidate()
        requestLayout()
    }

    fun setPercent(percent: Int) {
        val a = 3.6f * percent
        // post runs the update on the view's UI thread, so it can be called from other threads.
        post {
            updateAngles(a)
            refresh()
        }
    }

    /**
     * Example: percent 25 gives start 90 and startAngle 360, which wraps to 0, so sweep is 270;
     * percent 10 gives startAngle 306 and sweep 324. Either way the arc ends at 270°, the top, so
     * 0 draws a full circle and 100 draws nothing.
     */
    private fun updateAngles(start: Float) {
        startAngle = 270f + start
        if (startAngle >= 360f) {
            startAngle -= 360f
            sweepAngle = 270f - startAngle
        } else {
            sweepAngle = 360f - start
        }
    }
}
