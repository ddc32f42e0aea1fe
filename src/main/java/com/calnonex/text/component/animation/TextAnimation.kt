package com.calnonex.text.component.animation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.text.StaticLayout
import android.text.TextPaint
import com.calnonex.text.component.model.EffectConfig
import com.calnonex.text.component.model.ITextModel
import com.calnonex.text.component.widget.DynamicTextView

/**
 * The animator a DynamicTextView drives: DynamicTextAnimator under the names the view calls, plus
 * the start offset of the text in its template and the fade times the view exports.
 */
class TextAnimation(context: Context) : DynamicTextAnimator(context) {
    private var startTime = 0L
    private var secondTime: String? = null

    fun setTextModel(model: ITextModel) = setMediaInfo(model as EffectConfig)

    fun attachView(view: DynamicTextView) = setTextView(view)

    fun setLayout(layout: StaticLayout) = setStaticLayout(layout)

    fun getPaint(): TextPaint = getTextPaint()

    fun getContentWidth(): Float = getTextWidth()

    fun getContentHeight(): Float = getTextHeight()

    fun getDisplayText(): String = getFullText()

    fun getMaxLineWidth(): Float = getMaxRectWidth()

    fun draw(canvas: Canvas) = drawAnimatedText(canvas)

    fun setDuration(duration: Long) = setTotalDuration(duration)

    fun getDrawMatrix(): Matrix = getMatrix()

    /** Height the effect's paddings add above and below the text. */
    fun getExtraHeight(): Float = getMaxRectHeight() - getTextHeight()

    /** Time in the template when the text starts. */
    fun setStartTime(time: Long) {
        startTime = time
    }

    fun setSecondTime(secondTime: String?) {
        this.secondTime = secondTime
    }

    /** The frame at template time [time], counted from the text's start. */
    fun getFrameBitmap(time: Long, width: Int, height: Int): Bitmap? = renderFrame(time - startTime, width, height)

    /** Seconds the text stays between its entry and exit: all of its duration for "fill". */
    fun computeSecondTime(secondTime: String?, fadeInSpeed: Float): Float {
        val total = getTotalDuration() / 1000f
        val stay = if (secondTime.isNullOrEmpty() || secondTime == "fill") total else secondTime.toFloatOrNull() ?: total
        return if (fadeInSpeed > 0f) stay / fadeInSpeed else stay
    }

    /** Milliseconds to seconds. */
    fun toFadeTime(length: Float): Float = length / 1000f

    /** Seconds of the entry animation. */
    fun getFadeTime(): Float = getTotalDuration() / 1000f - computeSecondTime(secondTime, 0f).coerceAtMost(getTotalDuration() / 1000f)
}
