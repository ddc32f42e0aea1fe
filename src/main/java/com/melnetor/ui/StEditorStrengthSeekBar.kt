/*
 * Extends a seek bar to paint a white circle with purple text near its thumb, showing either
 * fakeText or a value derived from progress. onDraw places the label from progress and max and
 * mirrors it in right-to-left layouts. setDrawEnabled turns the overlay on or off and triggers a
 * redraw.
 */
package com.melnetor.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.melnetor.common.R
import com.melnetor.util.DensityUtil

class StEditorStrengthSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatSeekBar(context, attrs, defStyleAttr) {


    private lateinit var circlePaint: Paint
    private val textBounds = Rect()
    private lateinit var textPaint: Paint

    private var drawEnabled: Boolean = false


    fun setDrawEnabled(drawEnabled: Boolean) {
        this.drawEnabled = drawEnabled
        postInvalidate()
    }

    /**
     * Divides the displayed value, so it must stay non-zero whenever fakeText is empty.
     */
    var fakeThreshold = 1
    var fakeDisplayProgressOffset = 0
    var fakeText = ""

    init {
        initPaints()
        drawEnabled = true
    }

    private fun initPaints() {
        setThumb(ContextCompat.getDrawable(context, R.drawable.icon_cutout_seek_bar_point))

        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.isAntiAlias = true
        textPaint.color = Color.parseColor("#8C42FF")
        textPaint.textSize = DensityUtil.sp2px(context, 21f)

        circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        circlePaint.isAntiAlias = true
        circlePaint.color = Color.parseColor("#FFFFFF")
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!drawEnabled) return
        // Uses integer division: progress 55, offset 5 and threshold 10 show 6. A non-empty
        // fakeText replaces the number.
        val text = if (fakeText.isEmpty()){ "${(progress + fakeDisplayProgressOffset)/fakeThreshold}" }else{fakeText}

        textPaint.getTextBounds(text, 0, text.length, textBounds)

        // 获取到文字的宽度，以计算文字开始坐标
        // 获取文字的基线，不然不会居中

        val isResolvedLayoutRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
        // Centres the text on the progress fraction of the track: max 100, progress 50, width 600
        // and paddingLeft 20 give 0.5·560+20 = 300, minus half the text width. In RTL the fraction
        // comes from max - progress.
        val textStart = if (isResolvedLayoutRtl) {
            (max - progress) / max.toFloat() * (width - paddingLeft - paddingLeft) - textBounds.width() * 0.5f + paddingLeft
        } else {
            progress / max.toFloat() * (width - paddingLeft - paddingLeft) - textBounds.width() * 0.5f + paddingLeft
        }

        // Puts the baseline half a text height above the vertical middle, then raises it further
        // by paddingBottom.
        val textBase = height / 2.0f - textBounds.height() / 2.0f - paddingBottom

        // Centres the circle on the text: half its width right of textStart and half its height
        // above the baseline, so the label sits on it.
        val cx = textStart + textBounds.width() / 2.0f
        val cy = textBase - textBounds.height() / 2.0f

        val rFloat = resources.getDimensionPixelOffset(R.dimen.dp_32)
        canvas.drawCircle(cx, cy, rFloat.toFloat(), circlePaint)
        canvas.drawText(text, textStart, textBase, textPaint)
    }
}
