/*
 * Each setter copies its value into a field the view owns and invalidates, and onDraw strokes the
 * rect in that matrix's space, so the stroke width scales with the matrix too.
 */
package com.calnonex.component.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Draws the frame of the moved content: the border rect, transformed by the content's matrix, in
 * the border colour.
 */
class BorderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val borderRect = RectF()
    private val matrix = Matrix()
    /**
     * Defaults to a 4-pixel red stroke until setColor changes it.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.RED
    }

    fun setBorderRect(rect: RectF) {
        borderRect.set(rect)
        invalidate()
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setMatrix(matrix: Matrix) {
        this.matrix.set(matrix)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // save and restore keep the matrix from affecting later drawing on the canvas.
        canvas.save()
        canvas.concat(matrix)
        canvas.drawRect(borderRect, paint)
        canvas.restore()
    }
}
