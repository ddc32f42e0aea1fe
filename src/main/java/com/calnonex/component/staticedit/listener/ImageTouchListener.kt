/*
 * Lets the user move a cell's photo with one finger and scale it with two; the photo views of the
 * linked cells follow. lastX, lastY and lastSpan carry the previous pointer position and span from
 * one event to the next. ACTION_POINTER_UP resets them, so the gesture continues from the
 * remaining finger without a jump. The linked views must be set through setTranslationViews before
 * the gesture starts.
 */
package com.calnonex.component.staticedit.listener

import android.view.MotionEvent
import android.view.View
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlin.math.hypot

/**
 * Moves a cell's photo with one finger and scales it with two; the photos of the cells linked to
 * it for translation move and scale along. A photo is never scaled below minSize pixels wide.
 */
class ImageTouchListener : View.OnTouchListener {
    /**
     * Lower limit for v.width times the new scale, in pixels; at 0 any shrink is allowed.
     */
    var minSize = 0f
    private var rotatable = true
    private var translationViews: List<IStaticCellView> = emptyList()
    private var lastX = 0f
    private var lastY = 0f
    private var lastSpan = 0f

    fun setRotatable(rotatable: Boolean) {
        this.rotatable = rotatable
    }

    fun setTranslationViews(views: List<IStaticCellView>) {
        translationViews = views
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_POINTER_DOWN -> lastSpan = span(event)
            MotionEvent.ACTION_POINTER_UP -> {
                lastSpan = 0f
                // NaN marks the remaining finger's position as unknown. The next one-finger move
                // takes that position as its start, so its dx and dy are 0.
                lastX = Float.NaN
            }
            MotionEvent.ACTION_MOVE -> if (event.pointerCount > 1) {
                val span = span(event)
                // A span going from 200 to 220 gives a factor of 1.1. lastSpan is 0 after a finger
                // lifts, so no scaling happens until a new span is recorded.
                if (lastSpan > 0f) scale(v, span / lastSpan)
                lastSpan = span
            } else {
                if (lastX.isNaN()) {
                    lastX = event.rawX
                    lastY = event.rawY
                }
                val dx = event.rawX - lastX
                val dy = event.rawY - lastY
                lastX = event.rawX
                lastY = event.rawY
                for (t in targets(v)) {
                    t.translationX += dx
                    t.translationY += dy
                }
            }
        }
        // Returning true keeps the rest of the gesture coming to this listener.
        return true
    }

    /**
     * Every target is set to v's scale times the factor, so linked views end up at v's scale
     * rather than each scaling by its own.
     */
    private fun scale(v: View, factor: Float) {
        val newScale = v.scaleX * factor
        // With v.width 300, scaleX 0.5 and factor 0.9, the new scale is 0.45, which is 135 px
        // wide. If minSize is 150 the step is dropped and the scale stays.
        if (v.width * newScale < minSize) return
        for (t in targets(v)) {
            t.scaleX = newScale
            t.scaleY = newScale
        }
    }

    /**
     * Cells without a front image view are skipped, and distinct() makes sure v moves only once
     * even if it is also a linked view.
     */
    private fun targets(v: View): List<View> =
        (translationViews.mapNotNull { it.frontStaticImageView } + v).distinct()

    /**
     * Only pointers 0 and 1 are measured, so a third finger does not change the scale.
     */
    private fun span(event: MotionEvent): Float =
        hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1))
}
