/*
 * Draws a filled circle with an outlined ring of the same radius, centered in the view. Colors,
 * stroke width and radius come from XML attributes at construction. onDraw reuses one Paint,
 * switching it from fill to stroke between the two draws.
 */
package com.melnetor.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.melnetor.common.R

/**
 * 一个带填充色的圆环.
 */
class CircleRingView : View{
    var crStrokeColor = Color.WHITE

    var crSolidColor = Color.WHITE

    var crStrokeWidth = 4f

    /**
     * Only the radius setter schedules a redraw, so changes to the colors or stroke width show
     * only after the next invalidate.
     */
    var crRadius = 20f
        set(value) {
            field = value
            postInvalidate()
        }
    var crPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Reused on every frame so onDraw does not allocate a RectF.
     */
    var strokeRectF = RectF()

    constructor(context: Context):this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?):this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr:Int):super(context, attrs, defStyleAttr){
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CircleRingView, defStyleAttr, 0)
        crStrokeColor = ta.getColor(R.styleable.CircleRingView_cr_stroke_color, Color.WHITE)
        crSolidColor = ta.getColor(R.styleable.CircleRingView_cr_solid_color, Color.WHITE)
        crStrokeWidth = ta.getDimension(R.styleable.CircleRingView_cr_stroke_width, 4f)
        crRadius = ta.getDimension(R.styleable.CircleRingView_cr_radius, 20f)
        ta.recycle()

        // Clears the will-not-draw flag so onDraw is invoked.
        setWillNotDraw(false)

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        crPaint.apply {
            style = Paint.Style.FILL
            color = crSolidColor
        }
        // The fill is drawn first so the stroke drawn next lies over its edge.
        canvas.drawCircle(width*0.5f, height*0.5f, crRadius, crPaint)

        crPaint.apply {
            style = Paint.Style.STROKE
            color = crStrokeColor
            strokeWidth = crStrokeWidth
        }
        // The bounds are the square around the center with side 2 * crRadius; for a 100x60 view
        // with radius 20 they are left 30, top 10, right 70, bottom 50.
        strokeRectF.left = width*0.5f-crRadius
        strokeRectF.top = height*0.5f-crRadius
        strokeRectF.right = width*0.5f+crRadius
        strokeRectF.bottom = height*0.5f+crRadius
        // The 360-degree sweep draws the whole ring, and the stroke is centered on the radius, so
        // half of crStrokeWidth falls outside the fill.
        canvas.drawArc(strokeRectF, 360f, 360f, false, crPaint)
    }

    /** Fades the ring in, e.g. while a brush size is being dragged. */
    fun showCrRadiusWithAlphaAnim() {
        animate().cancel()
        visibility = VISIBLE
        animate().alpha(1f).setDuration(150).start()
    }

    /** Fades the ring out and then takes it off the layout. */
    fun goneWithAlphaAnim() {
        animate().cancel()
        animate().alpha(0f).setDuration(150).withEndAction { visibility = GONE }.start()
    }
}
