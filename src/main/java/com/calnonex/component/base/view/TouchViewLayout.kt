/*
 * Frame layout that inflates a content view with a border overlay and hands touches on the content
 * to a TouchController. Quick single-finger taps become click callbacks. Listeners set on the layout
 * are stored and re-routed through the handler's listener, which sees every touch event first.
 * updateBorderRect copies the content's on-screen bounds into the overlay and redraws the
 * content, so call it after the content moves or resizes.
 */
package com.calnonex.component.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.cydelor.ui.scaledview.TouchController
import com.calnonex.bascommont.R
import kotlin.math.abs

class TouchViewLayout : FrameLayout {

    var touchView: View? = null
    var borderView: BorderView? = null
    var touchHandler: TouchController? = null
    var mOnClickListener: View.OnClickListener? = null

    var mOnTouchListener: View.OnTouchListener? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.TouchViewLayout)
        View.inflate(context, R.layout.layout_touch_view, this)
        // The inflated root is a FrameLayout whose first child is the touch target and whose
        // second is the BorderView; these casts depend on that child order.
        touchView = (getChildAt(0) as FrameLayout).getChildAt(0)
        borderView = (getChildAt(0) as FrameLayout).getChildAt(1) as BorderView
        borderColor = array.getColor(R.styleable.TouchViewLayout_borderColor, Color.RED)
        borderView!!.setColor(borderColor)
        touchHandler = TouchController(touchView)
        array.recycle()
    }

    private var downX = 0f
    private var downY = 0f
    /**
     * Maximum finger travel in pixels, on either axis, for a press to still count as a tap.
     */
    private val touchSlop = 50f

    //屏幕坐标
    private fun getBorderRectOnScreen(): RectF {
        val rectF = RectF()
        val location = IntArray(2)
        // Screen origin plus view size: a 200x100 view at (40, 300) gives the rect (40, 300, 240,
        // 400).
        touchView!!.getLocationOnScreen(location)
        val locationX = location[0]
        val locationY = location[1]
        val right = (location[0] + touchView!!.width).toFloat()
        val bottom = (location[1] + touchView!!.height).toFloat()
        rectF.set(locationX.toFloat(), locationY.toFloat(), right, bottom)
        return rectF
    }

    fun updateBorderRect() {
        borderView!!.setBorderRect(getBorderRectOnScreen())
        touchView!!.invalidate()
    }

    private var borderColor = Color.RED

    fun setBorderColor(color: Int) {
        borderView!!.setColor(color)
    }


    override fun setOnClickListener(l: OnClickListener?) {
        // Also passed to the framework, which marks the layout clickable.
        mOnClickListener = l
        super.setOnClickListener(l)
        // 单指按下后短时间内抬起且移动小于 touchSlop 时视为点击
        touchHandler?.setExternalTouchListener { view, motionEvent ->
            mOnTouchListener?.onTouch(view, motionEvent)
            // Only single-pointer events are inspected, so multi-finger gestures never produce a
            // click.
            when (motionEvent.pointerCount) {
                1 -> when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (motionEvent.downTime - lastDownTime < 300 &&
                            abs(downX - motionEvent.getX(0)) < touchSlop &&
                            abs(downY - motionEvent.getY(0)) < touchSlop
                        ) {
                            removeCallbacks(clickRunnable)
                        }
                        lastDownTime = motionEvent.downTime
                        // Remembered so the matching ACTION_UP can measure how far the finger
                        // travelled.
                        downX = motionEvent.getX(0)
                        downY = motionEvent.getY(0)
                    }
                    MotionEvent.ACTION_UP -> {
                        if (motionEvent.eventTime - motionEvent.downTime < 300 &&
                            abs(downX - motionEvent.getX(0)) < touchSlop &&
                            abs(downY - motionEvent.getY(0)) < touchSlop
                        ) {
                            // The click is posted rather than called directly, so it runs after
                            // this event is handled and can still be cancelled through
                            // removeCallbacks.
                            post(clickRunnable)
                        }
                    }
                }

            }
            true
        }

    }

    override fun setOnTouchListener(l: OnTouchListener?) {
        mOnTouchListener = l
        // When a click listener exists, the handler listener installed in setOnClickListener
        // already forwards to mOnTouchListener. It is kept, because replacing it would drop tap
        // detection.
        if (mOnClickListener == null) {
            touchHandler?.setExternalTouchListener { view, motionEvent ->
                mOnTouchListener?.onTouch(view, motionEvent)
                true
            }
        }

    }

    private var lastDownTime = 0L


    private val clickRunnable = Runnable {
        mOnClickListener?.onClick(this)
    }

}
