/*
 * Draws a horizontal 0 to 100 slider with a pink active segment and a ringed thumb. It turns
 * relative horizontal drags into progress and reports them through a SeekBar listener, passing
 * null as the bar. Progress changes invalidate the view. onDraw then either paints the thumb at
 * its computed target or, once laid out and not in static mode, starts a 300 ms ValueAnimator
 * whose two listeners move thumbX frame by frame and then settle it. Layout direction mirrors both
 * the thumb position and the sign of a drag.
 */
package com.rendalia.selfie.statictemplate.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import com.rendalia.selfie.statictemplate.R

class ShardsPressedBar : View {
    private val activePaint: Paint
    private val trackPaint: Paint
    private val strokeWidth: Float
    private val circleRadius: Float
    private val outerRadius: Float
    /**
     * Always kept within 0..100 by setMProgress; starts at 50.
     */
    private var progress: Int
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; while it is set, setProgress ignores outside updates
     * so they do not fight the finger.
     */
    private var tracking: Boolean = false
    private var drawStatic: Boolean = true
    /**
     * Last drawn thumb centre in pixels, shared with the animation listeners, which write it on
     * every frame and when the animation ends.
     */
    internal var thumbX: Float = 0f
    /**
     * Set by onLayout when the layout changed and cleared when an animation ends; while it is
     * false, onDraw goes straight to the target without animating.
     */
    internal var laidOut: Boolean = false
    /**
     * True while a thumb animation runs; it blocks touch input and keeps onDraw from starting
     * another animator.
     */
    internal var animating: Boolean = false
    /**
     * Raw screen x of the last touch that changed progress, so each drag is measured relative to
     * it.
     */
    private var lastTouchX: Float = 0f
    private var listener: SeekBar.OnSeekBarChangeListener? = null
    private val updateListener: ValueAnimator.AnimatorUpdateListener
    private val endListener: Animator.AnimatorListener

    init {
        progress = 50
        activePaint = Paint()
        trackPaint = Paint()
        strokeWidth = resources.getDimension(R.dimen.dp_2)
        circleRadius = resources.getDimension(R.dimen.dp_9)
        // The thumb is a pink disc of this radius with a white disc of circleRadius on top, which
        // leaves a pink ring strokeWidth wide.
        outerRadius = circleRadius + strokeWidth
        updateListener = ThumbAnimationListener(this)
        endListener = AnimationEndListener(this)
    }

    /**
     * Both paints share the stroke width and round caps so the pink segment lies exactly over the
     * white track.
     */
    private fun initPaints() {
        activePaint.color = Color.parseColor("#FFFE5475")
        activePaint.strokeWidth = strokeWidth
        activePaint.isAntiAlias = true
        activePaint.strokeCap = Paint.Cap.ROUND
        trackPaint.color = Color.WHITE
        trackPaint.strokeWidth = strokeWidth
        trackPaint.isAntiAlias = true
        trackPaint.strokeCap = Paint.Cap.ROUND
    }

    constructor(context: Context) : super(context) {
        initPaints()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaints()
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initPaints()
    }

    /**
     * Maps progress to the thumb centre x, mirrored in RTL. Example: width 300, outerRadius 11 and
     * progress 50 give (278 × 0.5) + 11 = 150; progress 0 gives 11 and progress 100 gives 289.
     */
    internal fun computeThumbPosition(): Float {
        val v = (if (layoutDirection == LAYOUT_DIRECTION_RTL) {
            100 - progress
        } else {
            progress
        }).toFloat() / 100f
        return ((width - outerRadius * 2) * v) + outerRadius
    }

    /**
     * Paints at the current thumbX without recomputing it, so an animation frame shows the
     * interpolated position.
     */
    private fun drawCurrent(canvas: Canvas) {
        // In RTL the track starts at the right end, so the active segment still grows from the
        // start side toward the thumb.
        val left = if (layoutDirection == LAYOUT_DIRECTION_RTL) {
            width - outerRadius
        } else {
            outerRadius
        }
        val right = if (layoutDirection == LAYOUT_DIRECTION_RTL) {
            outerRadius
        } else {
            width - outerRadius
        }
        val mid = height / 2f
        // Both lines are shifted up by half the stroke width; the full white track is drawn first
        // so the pink segment from the start to the thumb covers it.
        canvas.drawLine(left, mid - strokeWidth / 2, right, mid - strokeWidth / 2, trackPaint)
        canvas.drawLine(left, mid - strokeWidth / 2, thumbX, mid - strokeWidth / 2, activePaint)
        canvas.drawCircle(thumbX, mid, outerRadius, activePaint)
        canvas.drawCircle(thumbX, mid, circleRadius, trackPaint)
    }

    /**
     * Unlike drawCurrent, this snaps thumbX to the target before painting, so a later animation
     * starts from where the thumb was last shown.
     */
    private fun drawAtTarget(canvas: Canvas) {
        val left = if (layoutDirection == LAYOUT_DIRECTION_RTL) {
            width - outerRadius
        } else {
            outerRadius
        }
        val right = if (layoutDirection == LAYOUT_DIRECTION_RTL) {
            outerRadius
        } else {
            width - outerRadius
        }
        val mid = height / 2f
        val target = computeThumbPosition()
        thumbX = target
        canvas.drawLine(left, mid - strokeWidth / 2, right, mid - strokeWidth / 2, trackPaint)
        canvas.drawLine(left, mid - strokeWidth / 2, target, mid - strokeWidth / 2, activePaint)
        canvas.drawCircle(target, mid, outerRadius, activePaint)
        canvas.drawCircle(target, mid, circleRadius, trackPaint)
    }

    private fun setMProgress(progress: Int) {
        val old = this.progress
        this.progress = when {
            progress > 100 -> 100
            progress < 0 -> 0
            else -> progress
        }
        // Only a real change redraws; for example, setting 120 while already at 100 clamps to 100
        // and does nothing.
        if (old != this.progress) invalidate()
    }

    fun getProgress(): Int = progress

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Before the first changed layout, or right after an animation ends, the thumb is drawn
        // directly at its target.
        if (!laidOut) {
            drawAtTarget(canvas)
            return
        }
        if (drawStatic) {
            drawAtTarget(canvas)
            return
        }
        if (animating) {
            drawCurrent(canvas)
            return
        }
        // Otherwise it animates from the last drawn x to the new target; this pass draws nothing,
        // and the update listener's invalidate calls paint the frames through drawCurrent.
        val target = computeThumbPosition()
        if (thumbX != target) {
            animating = true
            val animator = ValueAnimator.ofFloat(thumbX, target)
            animator.duration = 300L
            animator.addUpdateListener(updateListener)
            animator.addListener(endListener)
            animator.start()
        } else {
            drawAtTarget(canvas)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) laidOut = true
    }

    /**
     * Every event is consumed; while animating, touches are swallowed so the thumb cannot be
     * dragged mid-animation.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (animating) return true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                tracking = true
                lastTouchX = event.rawX
                listener?.onStartTrackingTouch(null)
            }
            MotionEvent.ACTION_MOVE -> {
                val x = event.rawX - lastTouchX
                // Converts the drag distance since lastTouchX to whole progress steps over the
                // track span. Example: width 300, outerRadius 11 and a 30 px drag give 30 / 278 ×
                // 100 = 10.79, truncated to 10.
                val p = (x / (width - outerRadius * 2) * 100).toInt()
                val old = progress
                if (layoutDirection == LAYOUT_DIRECTION_RTL) {
                    setMProgress(progress - p)
                } else {
                    setMProgress(progress + p)
                }
                // lastTouchX moves only when progress actually changed, so movements smaller than
                // one step add up instead of being lost.
                if (old != progress) {
                    lastTouchX = event.rawX
                    listener?.onProgressChanged(null, progress, true)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                tracking = false
                listener?.onStopTrackingTouch(null)
            }
        }
        return true
    }

    fun setListener(listener: SeekBar.OnSeekBarChangeListener) {
        this.listener = listener
    }

    /**
     * Public setter; ignored while the user is dragging.
     */
    fun setProgress(progress: Int) {
        if (tracking) {
            return
        }
        setMProgress(progress)
    }
}
