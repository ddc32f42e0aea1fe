/*
 * Seek bar with a custom thumb that also paints a pink label whose x follows the thumb position.
 * The label shows the fake text when one is set, otherwise (progress + offset) / threshold. Label
 * drawing is on after construction and is toggled by setFakeEnabled.
 */
package com.melnetor.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.melnetor.common.R
import com.melnetor.util.DensityUtil

class StrengthSeekBar : AppCompatSeekBar {
    //假数据开关
    private var fakeEnabled = false

    private lateinit var paint: Paint
    //显示的假数字的偏移
    private var displayProgressOffset = 0
    //绘制假数字时的threshold
    private var threshold = 1
    private var text = ""
    private val textBounds = Rect()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
        // Set after initView so that every constructor path ends with the label enabled.
        fakeEnabled = true
    }

    private fun initView() {
        thumb = ContextCompat.getDrawable(context, R.drawable.icon_cutout_seek_bar_thumb)
        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

            isAntiAlias = true

            color = Color.parseColor("#FF5A84")

            textSize = DensityUtil.dp2px(context, 16f).toFloat()

        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!fakeEnabled) return
        // For example, progress 40, offset 10 and threshold 5 give "10", and integer division
        // truncates; a threshold of 0 makes this division throw.
        val value = if (text.isNotEmpty()) text else "${(progress + displayProgressOffset) / threshold}"
        paint.getTextBounds(value, 0, value.length, textBounds)
        // In right-to-left layout the position is mirrored so the label tracks the thumb from the
        // right edge.
        val p = if (layoutDirection == LAYOUT_DIRECTION_RTL) max - progress else progress
        val progressRatio = 1.0f * p / max

        // The label is centered on the fraction p / max of the track, offset by the left padding
        // and moved back by half the text width.
        val left = 1.0f * (width - paddingLeft - paddingLeft) * progressRatio - 0.5f * textBounds.width() + paddingLeft
        // This is the text baseline y: half the text height plus the bottom padding above the
        // vertical center, which puts the label above the bar.
        val right = 0.5f * height - 0.5f * textBounds.height() - paddingBottom
        canvas.drawText(value, left, right, paint)



    }

    /**
     * 开关假数字的绘制
     */
    fun setFakeEnabled(fakeEnabled: Boolean) {
        this.fakeEnabled = fakeEnabled
        // Only this setter redraws; the offset, threshold and text setters take effect on the next
        // draw.
        postInvalidate()
    }

    fun getFakeDisplayProgressOffset(): Int = displayProgressOffset

    /**
     * 设置绘制假数字的偏移

     * @param 假数字偏移
     */
    fun setFakeDisplayProgressOffset(offset: Int) {
        this.displayProgressOffset = offset
    }

    fun getFakeThreshold(): Int = threshold

    /**
     * 设置假数字的threshold

     * @param 假数字要使用的threshold, 需要和[.setFakeDisplayProgressOffset] 共用
     */
    fun setFakeThreshold(threshold: Int) {
        // Divides progress plus offset when the label is drawn, so it must be nonzero while no
        // fake text is set.
        this.threshold = threshold
    }

    fun getFakeText(): String = text

    fun setFakeText(text: String) {
        this.text = text
    }
}
