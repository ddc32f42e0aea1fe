/*
 * Renders timed text effects frame by frame into an offscreen bitmap. setMediaInfo configures the
 * text paint and the enter and exit animator lists, and setStaticLayout then runs relayout.
 * relayout splits the layout into line, word and character TextInfo lists and builds two
 * AnimatorSets whose update listeners write alpha, offsets, scale and clip rects straight into
 * those TextInfo objects and the clip-rect maps. renderFrame maps a timestamp to the intro, enter,
 * loop or exit stage, moves the matching set by setting play times instead of running it, and
 * draws characters from the shared TextInfo state. setMediaInfo has to come first, because
 * mediaInfo is lateinit and is read by relayout, setTextSize and renderFrame.
 */
package com.calnonex.text.component.animation

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log
import android.view.Gravity
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.text.LogoDirectionEnum
import com.calnonex.text.component.model.AnimationDirectionType
import com.calnonex.text.component.model.AnimatorContentType
import com.calnonex.text.component.model.AnimatorStageType
import com.calnonex.text.component.model.AnimatorType
import com.calnonex.text.component.model.ContentAnimatorSet
import com.calnonex.text.component.model.EffectConfig
import com.calnonex.text.component.model.LOOPMODE
import com.calnonex.text.component.model.PaintStyleType
import com.calnonex.text.component.model.TextAnimationConfig
import com.calnonex.text.component.model.TextInfo
import com.calnonex.text.component.widget.DynamicTextView
import java.util.Collections
import java.util.Locale
import kotlin.math.max

/**
 * Stateful and not tied to a thread: the paint, the TextInfo lists, the clip maps and the animator
 * sets are shared by the building, seeking and drawing methods, so one instance serves one text
 * effect at a time. Subclasses may override the layout, duration and drawing entry points.
 */
open class DynamicTextAnimator(private val context: Context) {
    private var exitStagger: Long = 0
    private var exitCharDelay: Long = 0
    private var exitAuxDelay: Long = 0
    private var exitOffset: Long = 0
    /**
     * buildAnimators writes both values: the latest animator end time in each set, with a floor of
     * 10 ms. renderFrame and getTotalDuration read them to place the stage boundaries.
     */
    private var enterDuration: Long = 0
    private var exitDuration: Long = 0
    private var enterConfig: ContentAnimatorSet? = null
    private var exitConfig: ContentAnimatorSet? = null
    private var wholeExitAnims: List<TextAnimationConfig>? = null
    private var lineExitAnims: List<TextAnimationConfig>? = null
    private var wordExitAnims: List<TextAnimationConfig>? = null
    private var charExitAnims: List<TextAnimationConfig>? = null
    private var backgroundExitAnims: List<TextAnimationConfig>? = null
    /**
     * Set from outside through setTotalDuration. It is used only for loop modes other than
     * INFINITE, and getTotalDuration replaces it when it is zero or negative.
     */
    private var totalDuration: Long = 0
    private var enterHeadDelay: Long = 0
    private var enterStagger: Long = 0
    private var enterCharDelay: Long = 0
    private var enterAuxDelay: Long = 0
    private var enterOffset: Long = 0
    private var exitHeadDelay: Long = 0
    /**
     * buildAnimators replaces both sets on every relayout. Within this class they are moved only
     * by seekAnimators and completeAnimators, so the frame shown depends on the requested time
     * alone.
     */
    private var enterSet: AnimatorSet = AnimatorSet()
    private var exitSet: AnimatorSet = AnimatorSet()
    /**
     * Degrees for canvas.rotate in drawTextContent, around minCharPoint. applyRotation copies it
     * from the config's letterSpacing field, and a value of 0 skips the rotation.
     */
    private var rotation = 0f
    /**
     * Starts at a large sentinel so the first line's first character always lowers it.
     * buildCharTexts resets it to the same sentinel before each build.
     */
    private var minCharPoint = Point(99999, 99999)
    /**
     * Keyed by line index and written by LINE clip animators during seeking. renderFrame clears it
     * at the start of every frame, and a non-empty map makes the draw methods draw only the lines
     * that have a rect.
     */
    private val enterClipRects: MutableMap<Int, Rect> = LinkedHashMap()
    /**
     * Keyed by line index and filled by background SCALE_X or CLIP animators. Each rect is painted
     * with rectPaint behind the text, so a background fade that changes rectPaint's alpha shows up
     * here.
     */
    private val exitClipRects: MutableMap<Int, Rect> = LinkedHashMap()
    /**
     * Padded background rectangle per line. updateLineRects fills it only when background enter
     * animators exist, and the width and height getters read it.
     */
    private val lineRects: MutableMap<Int, Rect> = LinkedHashMap()
    /**
     * The four paddings are written by updatePadding, scaled by font height, and again by
     * buildLineTexts, scaled by the last line's height. Whichever ran last wins, and negative
     * values shrink the rects built from them.
     */
    private var paddingLeft = 0f
    private var paddingTop = 0f
    private var paddingRight = 0f
    private var paddingBottom = 0f
    private var layoutDirty = false
    /**
     * Kept between frames and reused while the requested size is the same. offscreenCanvas draws
     * into it and is created again whenever the bitmap is replaced.
     */
    private var offscreenBitmap: Bitmap? = null
    private var offscreenCanvas: Canvas? = null
    /**
     * renderFrame copies this matrix onto the offscreen canvas at the start of every frame.
     * Callers get the same instance from getMatrix and can change it in place.
     */
    private val transform =
        Matrix()
    private var scale = 1.0f
    /**
     * Any read before setMediaInfo throws UninitializedPropertyAccessException. That covers
     * renderFrame, setTextSize, setAlignment and relayout.
     */
    private lateinit var mediaInfo: EffectConfig
    val logTag = "DynamicAnimatorManager"
    /**
     * Leading blank time in ms. renderFrame returns null while the stage time is at or below it.
     */
    private var introDuration = 1000L
    private var charTexts: List<TextInfo> = ArrayList()

    private lateinit var staticLayout: StaticLayout
    private val rectPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint()
    private var lineTexts: List<TextInfo> = ArrayList()
    private var wordTexts: List<TextInfo> = ArrayList()
    private var wholeEnterAnims: List<TextAnimationConfig> = ArrayList()
    private var lineEnterAnims: List<TextAnimationConfig> = ArrayList()
    private var wordEnterAnims: List<TextAnimationConfig> = ArrayList()
    private var charEnterAnims: List<TextAnimationConfig> = ArrayList()
    private var backgroundEnterAnims: List<TextAnimationConfig> = ArrayList()
    private var logoRect = RectF()
    private var textView: DynamicTextView? = null
    private var previewMode = false
    /**
     * Read only by drawAnimatedText. EDIT draws with every item fully opaque, and NONE draws
     * nothing.
     */
    private var stage = AnimatorStageType.EDIT
    /**
     * Length of the hold between the enter and exit stages. Preview mode is fixed at 2000 ms and
     * INFINITE uses the config duration. ONCE gives what is left of the total after enter and
     * exit, and other modes subtract only enter. Example: total 5000, enter 800, exit 600 gives
     * 3600 for ONCE and 4200 otherwise, both clamped at 0.
     */
    private fun computeLoopTime(): Long {
        if (previewMode) return 2000
        val loop = if (mediaInfo.loopMode == LOOPMODE.INFINITE) {
            mediaInfo.duration
        } else if (mediaInfo.loopMode == LOOPMODE.ONCE) {
            max(0, totalDuration - enterDuration - exitDuration)
        } else {
            max(0, totalDuration - enterDuration)
        }
        return loop
    }


    fun setIntroDuration(duration: Long) {
        introDuration = duration

    }


    /**
     * Returns the live mutable map behind a read-only type, so its contents change as frames are
     * rendered.
     */
    fun getEnterClipRects(): Map<Int, Rect> {
        return enterClipRects
    }


    fun getExitClipRects(): Map<Int, Rect> {
        return exitClipRects
    }

    fun getMatrix(): Matrix {
        return transform
    }

    fun getTextPaint(): TextPaint {
        return textPaint
    }

    fun setTextView(view: DynamicTextView?) {
        textView = view
    }


    /**
     * Turns config effect ratios into pixel paddings using the current paint's font height.
     * Positive shadow offsets are halved and negative ones are multiplied by 1.2. Example: font
     * height 40 with shadowDy 0.2 gives paddingBottom 4, and shadowDy -0.1 gives -4.8. The top
     * padding takes the value from shadowDx.
     */
    private fun updatePadding(config: EffectConfig) {
        val fontHeight = getFontHeight()
        val shadowDx = if (config.shadowDx > 0f) config.shadowDx / 2f else config.shadowDx * 1.2f
        val shadowDy = if (config.shadowDy > 0f) config.shadowDy / 2f else config.shadowDy * 1.2f
        paddingLeft = config.glowRadius * fontHeight
        paddingRight = config.blurRadius * fontHeight
        paddingBottom = shadowDy * fontHeight
        paddingTop = shadowDx * fontHeight
    }

    open fun setTotalDuration(duration: Long) {
        totalDuration = duration
    }


    /**
     * Returns a new bitmap for the given time, or null during the intro and after the exit ends.
     * Example with intro 1000, enter 800, loop 2000 and exit 600: times up to 1000 give null, 1000
     * to 1799 seek the enter set, 1800 to 3799 hold the entered state, 3800 to 4399 seek the exit
     * set, and later times give null. In INFINITE mode time wraps every 4400 ms, so 5000 behaves
     * like 600.
     */
    open fun renderFrame(time: Long, width: Int, height: Int): Bitmap? {
        val introEnd = introDuration
        val enterEnd = introEnd + enterDuration
        val loopEnd = enterEnd + computeLoopTime()
        val exitEnd = introDuration + getTotalDuration()
        // Only INFINITE wraps time, using the same sum that getTotalDuration returns for that
        // mode. Other modes use the raw time.
        val loopTime =
            if (mediaInfo.loopMode == LOOPMODE.INFINITE) time % (introDuration + enterDuration + computeLoopTime() + exitDuration) else time
        if (loopTime <= introEnd) {
            return null
        }
        // The stage's clip animators write their rects again below, so none is left from another stage.
        enterClipRects.clear()
        when {
            loopTime in introEnd until enterEnd -> {
                seekAnimators(loopTime - introEnd, enterSet)
            }

            loopTime in enterEnd until loopEnd -> {
                // The hold stage pins every enter animator at its end value, so the text stays in
                // its fully entered state.
                completeAnimators(enterSet)
            }

            loopTime in loopEnd until exitEnd -> {
                // The enter set is completed first, so properties that the exit animators do not
                // touch keep their entered values while the exit set is seeked relative to the
                // stage start.
                completeAnimators(enterSet)
                seekAnimators(loopTime - loopEnd, exitSet)
            }

            else -> {
                // Leaves the items in their final exit state before returning null for any time
                // past the end.
                completeAnimators(exitSet)
                return null
            }
        }

        // The bitmap and canvas are created with the first width and height, and created again
        // whenever a later call asks for a different size.
        if (this.offscreenBitmap == null || this.offscreenBitmap!!.width != width || this.offscreenBitmap!!.height != height) {
            this.offscreenBitmap =
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            this.offscreenCanvas = null
        }
        if (this.offscreenCanvas == null) {
            this.offscreenCanvas =
                Canvas(this.offscreenBitmap!!)
            this.offscreenCanvas?.drawFilter =
                PaintFlagsDrawFilter(
                    0,
                    Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
                )
        }
        offscreenCanvas?.run {
            // setMatrix replaces the whole canvas matrix, which drops the rotation drawTextContent
            // applied in the previous frame so it does not build up. The CLEAR draw wipes the last
            // frame's pixels.
            this.setMatrix(this@DynamicTextAnimator.getMatrix())
            this.drawColor(
                0,
                PorterDuff.Mode.CLEAR
            )
        }
        drawTextContent(offscreenCanvas!!)
        // A mutable copy goes to the caller because the offscreen bitmap is redrawn on the next
        // call.
        return offscreenBitmap?.copy(Bitmap.Config.ARGB_8888, true)
    }

    /**
     * Order matters: initTextPaint sets the text size and font that updatePadding measures, and it
     * runs last. Animator lists are replaced only where the config supplies them. No animators are
     * built here; that waits for the next setStaticLayout. Color.parseColor throws
     * IllegalArgumentException for an unparseable backgroundColor.
     */
    fun setMediaInfo(info: EffectConfig) {
        this.mediaInfo = info
        initTextPaint()
        rectPaint.color = Color.parseColor(mediaInfo.backgroundColor)
        applyRotation(mediaInfo)
        applyEnterConfig(mediaInfo)
        applyExitConfig(mediaInfo)
        updatePadding(mediaInfo)
    }

    /**
     * Every change of text or layout goes through here. It rebuilds all TextInfo lists, the
     * animator sets and the line rects from the new layout, so animator progress from before is
     * lost.
     */
    open fun setStaticLayout(staticLayout: StaticLayout) {
        this.layoutDirty = false
        this.staticLayout = staticLayout
        // Empty text clears the background rects here, because updateLineRects clears them only
        // when background enter animators exist.
        if (staticLayout.text.isEmpty()) {
            lineRects.clear()
        }
        relayout()
    }

    /**
     * Changes only the paint. Positions in the TextInfo lists keep the old measurements until
     * setStaticLayout runs again.
     */
    fun setTypeface(typeface: Typeface?) {
        this.layoutDirty = false
        textPaint.typeface = typeface

    }

    /**
     * Below API 21 the call does nothing, because Paint.letterSpacing does not exist there.
     */
    fun setLetterSpacing(spacing: Float) {
        if (Build.VERSION.SDK_INT >= 21) {
            this.layoutDirty = false
            textPaint.letterSpacing = spacing
        }

    }

    /**
     * Recomputes the stroke width as size times letterSpacingRatio, without the fill-mode floors
     * in adjustStrokeWidth, then rescales padding by the new font height. Example: size 40 and
     * ratio 0.05 give 2 px.
     */
    fun setTextSize(size: Float) {
        this.layoutDirty = false
        textPaint.textSize = size
        Log.d(logTag,"2 textPaint: ${textPaint.textSize}")
        // mediaInfo must already be set, or this line throws.
        textPaint.strokeWidth =
            textPaint.textSize * mediaInfo.letterSpacingRatio
        updatePadding(this.mediaInfo)
    }

    /**
     * Each character's alpha replaces the paint alpha while drawing, so only the RGB part of this
     * color affects the output.
     */
    fun setTextColor(color: Int) {
        textPaint.color = color

    }

    /**
     * A paint shader takes over from the solid color for the text fill. Alpha still comes from
     * each character when it is drawn.
     */
    fun setShader(shader: Shader) {
        textPaint.shader = shader

    }

    /**
     * Matching ignores case. center and left are recognised and anything else counts as right. The
     * value goes into mediaInfo.verticalAlign, which buildLineTexts reads for x positions on the
     * next relayout. Gravity on the existing line items changes at once.
     */
    fun setAlignment(align: String) {
        this.layoutDirty = false
        val gravity: Int
        val lowercaseAlign = align.lowercase(Locale.US)
        if (lowercaseAlign == "center") {
            gravity = Gravity.CENTER
            mediaInfo.verticalAlign = "center"
        } else if (lowercaseAlign == "left") {
            gravity = Gravity.LEFT
            mediaInfo.verticalAlign = "left"
        } else {
            gravity = Gravity.RIGHT
            mediaInfo.verticalAlign = "right"
        }
        // Only line items get the new gravity. Word and character items keep their own.
        lineTexts.forEach { it.gravity = gravity }
    }

    /**
     * Joins the layout lines with newlines. Because lines come from the StaticLayout, a soft wrap
     * also becomes a newline here. No lines gives an empty string.
     */
    fun getFullText(): String {
        var fullText = ""
        lineTexts.forEachIndexed { i, textInfo ->
            if (i == lineTexts.size - 1) {
                fullText += textInfo.text
            } else {
                fullText += textInfo.text + "\n"
            }
        }
        return fullText
    }


    /**
     * Draws the view's logo bitmap into logoRect, shifted outward by the total logo space minus
     * the logo width. LEFT and TOP shift in the negative direction. Any location other than LEFT,
     * RIGHT or TOP shifts down. It returns early with no view or no bitmap and skips a recycled
     * bitmap.
     */
    private fun drawLogo(canvas: Canvas) {
        val view = textView ?: return
        val logoBitmap = view.getLogoBitmap() ?: return
        val totalSpace = view.getLogoTotalSpace()
        // Example: total space 80 and logo width 60 give a shift of 20 px.
        val logoSpace = totalSpace - view.getLogoWidth()
        val logoLocation = view.getLogoLocation()
        if (!logoBitmap.isRecycled) {
            canvas.save()
            if (logoLocation == LogoDirectionEnum.LEFT.location) {
                canvas.translate(-logoSpace, 0f)
            } else if (logoLocation == LogoDirectionEnum.RIGHT.location) {
                canvas.translate(logoSpace, 0f)
            } else if (logoLocation == LogoDirectionEnum.TOP.location) {
                canvas.translate(0f, -logoSpace)
            } else {
                canvas.translate(0f, logoSpace)
            }
            canvas.drawBitmap(logoBitmap, null, logoRect, null)
            canvas.restore()
        }

    }

    /**
     * Alternative draw path keyed on stage. EDIT paints the background rects and forces full alpha
     * on every item so the text can be edited while fully visible. Other stages paint the exit
     * rects. Enter clip rects are used only in the ENTER stage.
     */
    open fun drawAnimatedText(canvas: Canvas) {
        if (stage == AnimatorStageType.NONE) {
            return
        }
        // Writing 255 into the items changes them for later frames too, until an animator or a
        // rebuild sets them again.
        if (stage == AnimatorStageType.EDIT) {
            drawBackground(canvas)
            lineTexts.forEach {
                it.alpha = 255
            }
            charTexts.forEach {
                it.alpha = 255
            }
            wordTexts.forEach {
                it.alpha = 255
            }
        } else {
            // Exit background rects go down before the text so the text draws on top of them.
            if (exitClipRects.isNotEmpty()) {
                lineTexts.indices.forEach { index ->
                    if (exitClipRects.containsKey(index)) {
                        canvas.save()
                        canvas.drawRect(exitClipRects[index]!!, rectPaint)
                        canvas.restore()
                    }
                }
            }
        }
        drawLogo(canvas)
        // Lines without a clip rect are skipped in this branch, so a line appears only once its
        // clip animator has recorded a rect.
        if (enterClipRects.isNotEmpty() && stage == AnimatorStageType.ENTER) {
            lineTexts.forEachIndexed { index, lineTextInfo ->
                if (enterClipRects.containsKey(index)) {
                    canvas.save()
                    canvas.clipRect(enterClipRects[index]!!)
                    canvas.scale(
                        lineTextInfo.scaleX,
                        lineTextInfo.scaleY,
                        lineTextInfo.pivotX,
                        lineTextInfo.pivotY
                    )
                    charTexts.forEach {
                        if (it.lineIndex == index) {
                            textPaint.alpha = it.alpha
                            if (textPaint.alpha != 0) {
                                canvas.drawText(
                                    it.text,
                                    0,
                                    it.text.length,
                                    it.drawX,
                                    it.drawY,
                                    textPaint
                                )
                            }
                        }
                    }
                    canvas.restore()
                }
            }
        } else {
            lineTexts.forEachIndexed { index, lineTextInfo ->
                canvas.save()
                canvas.scale(
                    lineTextInfo.scaleX,
                    lineTextInfo.scaleY,
                    lineTextInfo.pivotX,
                    lineTextInfo.pivotY
                )
                charTexts.forEach {
                    if (it.lineIndex == index) {
                        textPaint.alpha = it.alpha
                        if (textPaint.alpha != 0) {
                            canvas.drawText(  it.text,
                                0,
                                it.text.length,
                                it.drawX,
                                it.drawY,
                                textPaint)
                        }
                    }
                }
                canvas.restore()
            }
        }
    }

    /**
     * Adds only positive paddings and multiplies by the number of newline-separated segments in
     * mediaInfo.text, not by the layout line count. Example: 3 segments with paddingTop 4 and
     * paddingBottom -2 give 12.
     */
    fun getTextHeight(): Float {
        val text = mediaInfo.text.split("\n")
        var height = 0f
        if (paddingTop > 0) {
            height += paddingTop
        }
        if (paddingBottom > 0) {
            height += paddingBottom
        }
        // No font height is added, so the result covers padding only.
        return height * text.size
    }

    /**
     * Uses the widest background rect when rects exist, since those already include padding.
     * Otherwise it measures each newline-separated segment with the text paint and adds left and
     * right padding. Example: segments 180 and 220 px wide with paddings 6 and 4 give 230.
     */
    fun getTextWidth(): Float {
        val text = mediaInfo.text.split("\n")
        var width = 0f
        // When a rect exists, no padding is added, because the rect already carries it.
        if (lineRects.isNotEmpty()) {
            lineRects.forEach {
                val rectWidth = it.value.width().toFloat()
                if (rectWidth > width) {
                    width = rectWidth
                }
            }
        } else {
            for (line in text) {
                val lineWidth = textPaint.measureText(line)
                if (lineWidth > width) {
                    width = lineWidth
                }
            }
            width += paddingLeft + paddingRight
        }

        return width
    }

    fun getMaxRectWidth(): Float {
        var width = 0f
        if (lineRects.isNotEmpty()) {
            lineRects.forEach {
                val rectWidth = it.value.width().toFloat()
                if (rectWidth > width) {
                    width = rectWidth
                }
            }
        }
        return width
    }

    /**
     * Takes the largest bottom coordinate rather than a height, so it measures from the layout
     * origin to the lowest rect edge, and then adds paddingBottom. No rects gives just
     * paddingBottom.
     */
    fun getMaxRectHeight(): Float {
        var height = 0f
        if (lineRects.isNotEmpty()) {
            lineRects.forEach {
                val rectHeight = it.value.bottom.toFloat()
                if (rectHeight > height) {
                    height = rectHeight
                }
            }
        }
        return height + paddingBottom
    }

    /**
     * The path renderFrame uses. Exit rects are painted first and unrotated, and the rotation is
     * applied after them, so it affects only the text. Each line is scaled around its pivot.
     * Characters are matched to lines by lineIndex, and characters with alpha 0 are skipped.
     */
    open fun drawTextContent(canvas: Canvas) {
        // The keys are line indexes, so only rects with keys below the line count are painted.
        if (exitClipRects.isNotEmpty()) {
            lineTexts.indices.forEach { index ->
                if (exitClipRects.containsKey(index)) {
                    canvas.save()
                    canvas.drawRect(exitClipRects[index]!!, rectPaint)
                    println("${exitClipRects[index]} ${rectPaint.alpha}")
                    canvas.restore()
                }
            }
        }
        // rotate changes the canvas matrix for all drawing after it. renderFrame resets the matrix
        // at the start of every frame.
        if (rotation != 0f) {
            canvas.rotate(rotation, minCharPoint.x.toFloat(), minCharPoint.y.toFloat())
        }
        // While any enter clip rect exists, lines without one this frame are not drawn at all.
        if (enterClipRects.isNotEmpty()) {
            lineTexts.forEachIndexed { index, lineTextInfo ->
                if (enterClipRects.containsKey(index)) {
                    canvas.save()
                    canvas.clipRect(enterClipRects[index]!!)
                    canvas.scale(
                        lineTextInfo.scaleX,
                        lineTextInfo.scaleY,
                        lineTextInfo.pivotX,
                        lineTextInfo.pivotY
                    )
                    charTexts.forEach {
                        if (it.lineIndex == index) {
                            textPaint.alpha = it.alpha
                            if (textPaint.alpha != 0) {
                                canvas.drawText(it.text,
                                    0,
                                    it.text.length,
                                    it.drawX,
                                    it.drawY,
                                    textPaint)
                            }
                        }
                    }
                    canvas.restore()
                }
            }
        } else {
            // No clip rects: every line is drawn, scaled around its own pivot.
            lineTexts.forEachIndexed { index, lineTextInfo ->
                canvas.save()
                canvas.scale(
                    lineTextInfo.scaleX,
                    lineTextInfo.scaleY,
                    lineTextInfo.pivotX,
                    lineTextInfo.pivotY
                )
                charTexts.forEach {
                    if (it.lineIndex == index) {
                        textPaint.alpha = it.alpha
                        if (textPaint.alpha != 0) {
                            canvas.drawText( it.text,
                                0,
                                it.text.length,
                                it.drawX,
                                it.drawY,
                                textPaint)
                        }
                    }
                }
                canvas.restore()
            }
        }
    }

    /**
     * Paints every background rect at full color. It draws only when background enter animators
     * exist. A local paint is used, so rectPaint's animated alpha does not apply here.
     */
    private fun drawBackground(canvas: Canvas) {
        //draw background
        if (backgroundEnterAnims.isNotEmpty()) {
            // If parsing fails, the exception is swallowed and the paint keeps Paint's default
            // black.
            val rectPaint = Paint()
            try {
                rectPaint.color = Color.parseColor(mediaInfo.backgroundColor)
            } catch (e: Exception) {
            }
            for (rect in lineRects.values) {
                canvas.save()
                canvas.drawRect(rect, rectPaint)
                canvas.restore()
            }
        }
    }

    /**
     * Rebuilds the text paint from mediaInfo. The size comes from the lineSpacing field, the
     * typeface from the shared text component style with horizontalAlign as its argument, and the
     * letter spacing from the rotation field. Size is set first because the shadow offsets and
     * stroke width are scaled from it.
     */
    private fun initTextPaint(): TextPaint {
        textPaint.isAntiAlias = true
        // Every later scaleToTextSize call, including the shadow and stroke widths below, depends
        // on this size.
        textPaint.textSize = this.mediaInfo.lineSpacing
        Log.d(logTag,"1 textPaint: ${textPaint.textSize}")
        val fontStyle =
            ComponentFactory.instance.getTextComponent()?.textStyle?.createTypeface(
                context,
                this.mediaInfo.horizontalAlign
            )
        textPaint.typeface = fontStyle
        textPaint.color = Color.parseColor(this.mediaInfo.fillColor)
        // A positive strokeWidth adds a shadow layer with radius 5 and x and y offsets of textSize
        // times strokeWidth. Example: size 40 and strokeWidth 0.05 give 2 px offsets. When
        // strokeWidth is not positive, the paint's existing shadow layer is not reset.
        if (mediaInfo.strokeWidth > 0f) {
            textPaint.setShadowLayer(
                getDefaultOffset(),
                scaleToTextSize(mediaInfo.strokeWidth),
                scaleToTextSize(mediaInfo.strokeWidth),
                Color.parseColor(this.mediaInfo.strokeColor)
            )
        }
        textPaint.style = toPaintStyle(mediaInfo.fillMode)
        textPaint.strokeWidth =
            adjustStrokeWidth(mediaInfo.fillMode, mediaInfo.letterSpacingRatio)
        textPaint.textAlign = Paint.Align.LEFT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Skipped below API 21, where Paint.letterSpacing is missing.
            textPaint.letterSpacing = mediaInfo.rotation
        }
        return textPaint
    }

    /**
     * OUTLINE_FILL maps to fill and stroke, OUT_FILL to stroke only, and any other string, unknown
     * ones included, to plain fill.
     */
    fun toPaintStyle(style: String): Paint.Style {
        return when (style) {
            PaintStyleType.OUTLINE_FILL.typeValue -> {
                Paint.Style.FILL_AND_STROKE
            }
            PaintStyleType.OUT_FILL.typeValue -> {
                Paint.Style.STROKE
            }
            else -> {
                Paint.Style.FILL
            }
        }
    }

    /**
     * Stroke width is textSize times ratio, with a floor that depends on the style: 0.5 px for
     * OUTLINE_FILL and 1 px for OUT_FILL. Fill has no floor. Example: size 40 and ratio 0.01 give
     * 0.4, which becomes 0.5 or 1.0 for those styles.
     */
    fun adjustStrokeWidth(style: String, ratio: Float): Float {
        var strokeWidth = scaleToTextSize(ratio)
        if (style == PaintStyleType.OUTLINE_FILL.typeValue) {
            if (strokeWidth < 0.5f) {
                strokeWidth = 0.5f
            }
        } else if (style == PaintStyleType.OUT_FILL.typeValue && strokeWidth < 1.0f) {
            strokeWidth = 1.0f
        }
        return strokeWidth
    }

    fun scaleToTextSize(ratio: Float): Float {
        return textPaint.textSize * ratio
    }


    /**
     * Builds one rect per line from the line bounds widened by the paddings, with each edge
     * truncated to an int. It runs only when background enter animators exist, and otherwise the
     * previous rects stay. Example: left 20 with paddingLeft 6 gives rect.left 14.
     */
    private fun updateLineRects() {
        if (backgroundEnterAnims.isNotEmpty()) {
            lineRects.clear()
            lineTexts.forEachIndexed { i, item ->
                val rect = Rect(0, 0, 0, 0)
                lineRects[i] = rect
                // Negative paddings move the edges inward rather than outward.
                rect.left = (item.left - paddingLeft).toInt()
                rect.top = (item.top - paddingTop).toInt()
                rect.right = (item.right + paddingRight).toInt()
                rect.bottom = (item.bottom + paddingBottom).toInt()
            }
        }


    }

    /**
     * Moves each child animator to the state for a time measured from the stage start, instead of
     * running it. Example: delay 200 and duration 300 at time 350 give play time 150. With
     * repeatCount 3 the end is 1100, and time 850 gives (850-200) % 300 = 50. Past the end, it
     * pins to the duration. Every child must be a ValueAnimator, which buildAnimators ensures.
     */
    private fun seekAnimators(time: Long, set: AnimatorSet) {
        for (animator in set.childAnimations) {
            animator as ValueAnimator
            var totalTime: Long
            // Repeating animators end after duration times repeatCount plus their delay.
            // Non-repeating ones end after one duration plus their delay.
            if (animator.repeatCount == 0) {
                totalTime = animator.duration
                totalTime += animator.startDelay
            } else {
                totalTime = animator.duration * animator.repeatCount
                totalTime += animator.startDelay
            }
            // At or before its delay, an animator sits at play time 0, so its listener writes its
            // starting value.
            if (time <= animator.startDelay) {
                animator.currentPlayTime = 0
            } else if (time > animator.startDelay
                && time <= totalTime
            ) {
                // Repeating animators wrap inside each cycle, so the value restarts every
                // duration.
                animator.currentPlayTime =
                    if (animator.repeatCount == 0)
                        time - animator.startDelay
                    else
                        (time - animator.startDelay) % animator.duration

            } else animator.currentPlayTime = animator.duration
        }
    }

    /**
     * Pins every child at its full duration, which makes each listener write its end value.
     */
    private fun completeAnimators(set: AnimatorSet) {
        (0 until set.childAnimations.size).forEach {
            val animator = set.childAnimations[it] as ValueAnimator
            animator.currentPlayTime = animator.duration
        }
    }

    /**
     * Copies the config's letterSpacing field into the canvas rotation angle.
     */
    private fun applyRotation(config: EffectConfig) {
        rotation = config.letterSpacing
    }

    /**
     * The order is required. Texts are rebuilt first, which also resets paddings. The animators
     * are then built against those objects, and fade animators write starting alphas into them.
     * The line rects then use the new paddings. Last, each TRANSLATE_Y enter config shifts the
     * base y of every item in its level, once per config. Translate listeners read y at update
     * time, so they see the shifted value.
     */
    private fun relayout() {
        layoutDirty = true
        rebuildTexts()
        buildAnimators()
        updateLineRects()
        // getFontMetricsInt(null) returns the font's recommended line spacing. The layout's
        // multiplier and extra spacing are then applied to it.
        val lineHeight = textPaint.getFontMetricsInt(null).toFloat()
        val lineSpace = lineHeight * staticLayout.spacingMultiplier + staticLayout.spacingAdd
        // Example: lineSpace 50 with startScale 0.5 and endScale 1 moves every line down by 75 px.
        lineEnterAnims.forEach {
            if (it.id == AnimatorType.TRANSLATE_Y.typeValue) {
                val scale = it.endScale + it.startScale
                lineTexts.forEach { line ->
                    line.y += scale * lineSpace
                }
            }
        }
        wordEnterAnims.forEach {
            if (it.id == AnimatorType.TRANSLATE_Y.typeValue) {
                val scale = it.endScale + it.startScale
                wordTexts.forEach { line ->
                    line.y += scale * lineSpace
                }
            }
        }
        charEnterAnims.forEach {
            if (it.id == AnimatorType.TRANSLATE_Y.typeValue) {
                val scale = it.endScale + it.startScale
                charTexts.forEach { line ->
                    line.y += scale * lineSpace
                }
            }
        }
    }

    /**
     * Words and characters are derived from lineTexts, so lines must be built first. The logo rect
     * is measured from the new lines.
     */
    private fun rebuildTexts() {
        lineTexts = buildLineTexts()
        wordTexts = buildWordTexts()
        charTexts = buildCharTexts()
        logoRect = computeLogoRect()
    }

    /**
     * Places the logo square, sized textSize times the logo scale, beside the text block. Width is
     * the widest line and height is the sum of line heights, each plus its positive paddings.
     * Without a view it returns an empty rect, and without a usable bitmap, or for any location
     * other than the four handled, the rect stays empty.
     */
    private fun computeLogoRect(): RectF {
        val view = textView ?: return RectF()
        var maxWidth = 0f
        var sumHeight = 0f
        val logoBitmap = view.getLogoBitmap()
        val logoRect = RectF()
        if (logoBitmap != null && !logoBitmap.isRecycled) {
            var width = 0f
            var height = 0f
            lineTexts.forEach {
                if (width < it.width) {
                    width = it.width
                }
                height += it.height
            }
            // Only positive paddings widen the block used for centering.
            if (paddingLeft > 0) {
                width += paddingLeft
            }
            if (paddingRight > 0) {
                width += paddingRight
            }
            if (paddingTop > 0) {
                height += paddingTop
            }
            if (paddingBottom > 0) {
                height += paddingBottom
            }
            maxWidth = width
            sumHeight = height
            // Example: text size 40 and logo scale 1.5 give a 60 px square.
            val logoSize = textPaint.textSize * view.getLogoScale()
            val logoLocation = view.getLogoLocation()
            // LEFT puts the logo's right edge at the leftmost line x and centers it vertically on
            // the block. Example: block height 200 with first line top 10 and size 60 give top 80.
            if (logoLocation == LogoDirectionEnum.LEFT.location) {
                var left = 0f
                var top = 0f
                for ((index, item) in lineTexts.withIndex()) {
                    val tmp = item.x
                    if (index == 0) {
                        left = tmp
                        top = item.top
                    }
                    if (left > tmp) {
                        left = tmp
                    }
                }
                logoRect.right = left
                logoRect.left = logoRect.right - logoSize
                // The first line's top anchors the centering, so with no lines top stays 0.
                logoRect.top = top + ((sumHeight - logoSize) * 0.5f)
                logoRect.bottom = logoRect.top + logoSize
            }
            if (logoLocation == LogoDirectionEnum.RIGHT.location) {
                var right = 0f
                var top = 0f
                for ((index, item) in lineTexts.withIndex()) {
                    val tmp = item.right
                    if (index == 0) {
                        right = tmp
                        top = item.top
                    }
                    if (right < tmp) {
                        right = tmp
                    }
                }
                logoRect.left = right
                logoRect.right = logoRect.left + logoSize
                logoRect.top = top + ((sumHeight - logoSize) * 0.5f)
                logoRect.bottom = logoRect.top + logoSize
            }
            // TOP and BOTTOM center the logo horizontally over the widest line, starting from the
            // leftmost line x. TOP sits the logo just above the first line.
            if (logoLocation == LogoDirectionEnum.TOP.location) {
                var left = 0f
                var top = 0f
                for ((index, item) in lineTexts.withIndex()) {
                    val tmp = item.x
                    if (index == 0) {
                        left = tmp
                        top = item.top
                    }
                    if (left > tmp) {
                        left = tmp
                    }
                }
                logoRect.left = left
                logoRect.left = logoRect.left + ((maxWidth - logoSize) * 0.5f)
                logoRect.right = logoRect.left + logoSize
                logoRect.top = top - logoSize
                logoRect.bottom = logoRect.top + logoSize
            }
            // BOTTOM sits the logo just below the last line's bottom.
            if (logoLocation == LogoDirectionEnum.BOTTOM.location) {
                var left = 0f
                var bottom = 0f
                for ((index, item) in lineTexts.withIndex()) {
                    val tmp = item.x
                    if (index == 0) {
                        left = tmp
                    }
                    if (index == lineTexts.size - 1) {
                        bottom = item.bottom
                    }
                    if (left > tmp) {
                        left = tmp
                    }
                }
                logoRect.left = left
                logoRect.left = logoRect.left + ((maxWidth - logoSize) * 0.5f)
                logoRect.right = logoRect.left + logoSize
                logoRect.top = bottom
                logoRect.bottom = logoRect.top + logoSize
            }
        }
        return logoRect
    }

    /**
     * INFINITE uses the length of one cycle. Other modes use the configured total. A zero or
     * negative result falls back to enter plus loop plus exit. Example: ONCE with total 0, enter
     * 800 and exit 600 gives loop 0 and a total of 1400.
     */
    fun getTotalDuration(): Long {
        var totalDuration =
            if (mediaInfo.loopMode == LOOPMODE.INFINITE)
                enterDuration + computeLoopTime() + exitDuration
            else
                this.totalDuration
        // Keeps the stage maths in renderFrame working when no total was set.
        if (totalDuration <= 0) {
            totalDuration = enterDuration + computeLoopTime() + exitDuration
        }
        return totalDuration
    }

    /**
     * Result of collectAnimators: the latest end time (delay plus duration times repeats) and the
     * animators built.
     */
    data class GetAnimListInfo(
        val totalTime: Long,
        val animations: List<ValueAnimator>
    )

    /**
     * Rebuilds the enter and exit animator sets from the current texts. Each stage's duration is
     * the largest (startDelay + duration * repeats) over its animators, with a floor of 10 ms so the stage
     * never has zero length. It must run after rebuildTexts, because the animators capture the
     * TextInfo objects of that build.
     */
    private fun buildAnimators() {
        val enterAnims: MutableList<ValueAnimator> = ArrayList()
        val exitAnims: MutableList<ValueAnimator> = ArrayList()
        var exitDuration = 0L
        /**
         * Exit lists stay null until a config supplies them, and null lists add nothing.
         * Background animators are built per line and whole-text animators per character.
         */
        lineExitAnims?.let {
            val pair = collectAnimators(lineTexts, it, AnimatorStageType.OUT)
            exitAnims.addAll(pair.animations)
            exitDuration = max(0, pair.totalTime)
        }
        wordExitAnims?.let {
            val pair = collectAnimators(wordTexts, it, AnimatorStageType.OUT)
            exitAnims.addAll(pair.animations)
            exitDuration = max(exitDuration, pair.totalTime)
        }
        charExitAnims?.let {
            val pair = collectAnimators(charTexts, it, AnimatorStageType.OUT)
            exitAnims.addAll(pair.animations)
            exitDuration = max(exitDuration, pair.totalTime)
        }
        /**
         * Background exit animators go through createStageAnimator only where their content type
         * is BACKGROUND. Otherwise collectAnimators sends them to createAnimator.
         */
        backgroundExitAnims?.let {
            val pair = collectAnimators(lineTexts, it, AnimatorStageType.OUT)
            exitAnims.addAll(pair.animations)
            exitDuration = max(exitDuration, pair.totalTime)
        }
        /**
         * Exit configs are collected before enter configs. Fade animators write starting alphas
         * while being built, so the enter starting alphas are what the items hold afterwards.
         */
        wholeExitAnims?.let {
            val pair = collectAnimators(charTexts, it, AnimatorStageType.OUT)
            exitAnims.addAll(pair.animations)
            exitDuration = max(exitDuration, pair.totalTime)
        }
        var enterDuration = 0L
        /**
         * Enter lists default to empty, so each collect call returns zero time and no animators
         * when nothing is configured.
         */
        val line = collectAnimators(lineTexts, lineEnterAnims, AnimatorStageType.ENTER)
        enterAnims.addAll(line.animations)
        enterDuration = max(enterDuration, line.totalTime)
        val word = collectAnimators(wordTexts, wordEnterAnims, AnimatorStageType.ENTER)
        enterAnims.addAll(word.animations)
        enterDuration = max(enterDuration, word.totalTime)
        val char = collectAnimators(charTexts, charEnterAnims, AnimatorStageType.ENTER)
        enterAnims.addAll(char.animations)
        enterDuration = max(enterDuration, char.totalTime)
        val background = collectAnimators(lineTexts, backgroundEnterAnims, AnimatorStageType.ENTER)
        enterAnims.addAll(background.animations)
        enterDuration = max(enterDuration, background.totalTime)
        val wholeText = collectAnimators(charTexts, wholeEnterAnims, AnimatorStageType.ENTER)
        enterAnims.addAll(wholeText.animations)
        enterDuration = max(enterDuration, wholeText.totalTime)
        /**
         * Below API 24 a 10 ms placeholder is put first in each list, so neither set is empty.
         */
        val start = addEmptyAnimator(enterAnims)
        enterDuration = max(enterDuration, 10)
        val end = addEmptyAnimator(exitAnims)
        exitDuration = max(exitDuration, 10)
        enterSet = AnimatorSet()
        exitSet = AnimatorSet()
        enterSet.playTogether(start)
        exitSet.playTogether(end)
        this.enterDuration = enterDuration
        this.exitDuration = exitDuration
        /**
         * Records each exit child's start delay by its position in the exit set.
         */
        startDelays.clear()
        exitSet.childAnimations.forEachIndexed { i, animator ->
            startDelays[i] = animator.startDelay
        }
    }

    /**
     * Adds, in place, a 10 ms animator from 0 to 1 at index 0, only below API 24, and returns the
     * same list.
     */
    private fun addEmptyAnimator(animators: MutableList<ValueAnimator>): List<ValueAnimator> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            val start = ValueAnimator.ofFloat(0f, 1f)
            start.duration = 10
            start.startDelay = 0
            animators.add(0, start)
        }
        return animators
    }

    private val startDelays = HashMap<Int, Long>()

    /**
     * Builds one animator for each pair of item and config, with the item's position in the list
     * as its index. The delay therefore grows with position. Example: 3 lines with delay 100, base
     * offset 50 and length 400 get start delays 150, 250 and 350, and a total of 750.
     */
    private fun collectAnimators(
        items: List<TextInfo>,
        configs: List<TextAnimationConfig>,
        type: AnimatorStageType
    ): GetAnimListInfo {
        val animations: MutableList<ValueAnimator> = ArrayList()
        var maxDuration: Long = 0
        for ((index, item) in items.withIndex()) {
            for (config in configs) {
                val animator: ValueAnimator? =
                    if (config.contentType == AnimatorContentType.BACKGROUND) {
                        createStageAnimator(config, item, index, type)
                    } else {
                        createAnimator(config, item, index, type)
                    }
                // Configs that match no factory branch return null and are left out of both the
                // list and the duration.
                if (animator != null) {
                    // max(1, repeatCount) counts a non-repeating animator once. A blink animator's
                    // duration is already its per-cycle length.
                    maxDuration =
                        max(maxDuration, animator.startDelay + animator.duration * max(1, animator.repeatCount))
                    animations.add(animator)
                }
            }
        }
        return GetAnimListInfo(maxDuration, animations)
    }

    /**
     * Dispatches on the config id string. Fade, clip and translate get the stage type, so they can
     * run in reverse or toward another side. Kerning, scale and blink act the same way in both
     * stages.
     */
    private fun createAnimator(
        animatorInfo: TextAnimationConfig,
        textInfo: TextInfo,
        index: Int,
        type: AnimatorStageType
    ): ValueAnimator? {
        return when (animatorInfo.id) {
            AnimatorType.FADE.typeValue -> {
                createFadeAnimator(animatorInfo, textInfo, index, type)
            }

            AnimatorType.CLIP.typeValue -> {
                createClipAnimator(animatorInfo, textInfo, index, type)
            }

            AnimatorType.TRANSLATE_X.typeValue,
            AnimatorType.TRANSLATE_Y.typeValue,
            AnimatorType.TRANSLATE.typeValue,
            AnimatorType.MOVE_TO_Y.typeValue,
            AnimatorType.MOVE_TO_X.typeValue,
            -> {
                createTranslateAnimator(animatorInfo, textInfo, index, type)
            }

            AnimatorType.KERNING.typeValue -> {
                createKerningAnimator(animatorInfo, textInfo, index)
            }

            AnimatorType.SCALE.typeValue -> {
                createScaleAnimator(animatorInfo, textInfo, index)
            }

            AnimatorType.BLINK.typeValue -> {
                createBlinkAnimator(animatorInfo, textInfo, index)
            }

            else -> {
                // Unknown ids give null, and collectAnimators drops them.
                null
            }
        }
    }

    /**
     * Animators for BACKGROUND content. Fades share the text fade logic. SCALE_X and CLIP widen a
     * rect from the line's left edge with padding applied. Example: left 10, right 110, no padding
     * and fraction 0.5 give a right edge of 60. Any other id gives null.
     */
    private fun createStageAnimator(
        animatorInfo: TextAnimationConfig,
        textInfo: TextInfo,
        index: Int,
        type: AnimatorStageType
    ): ValueAnimator? {
        return when (animatorInfo.id) {
            AnimatorType.FADE.typeValue -> {
                createFadeAnimator(animatorInfo, textInfo, index, type)
            }

            AnimatorType.SCALE_X.typeValue, AnimatorType.CLIP.typeValue -> {
                createValueAnimator(animatorInfo, index) { value ->
                    // background rect of the line grows with the animation on enter and shrinks on exit
                    val fraction = if (type == AnimatorStageType.ENTER) value else 1 - value
                    val rect = Rect(0, 0, 0, 0)
                    // A new rect replaces this line's entry on each update in both stages, so
                    // drawing always sees the latest width.
                    exitClipRects[index] = rect
                    rect.left = (textInfo.left - paddingLeft).toInt()
                    rect.top = (textInfo.top - paddingTop).toInt()
                    rect.right = (rect.left + (textInfo.right + paddingRight - rect.left) * fraction).toInt()
                    rect.bottom = (textInfo.bottom + paddingBottom).toInt()
                }
            }

            else -> {
                null
            }
        }
    }

    /**
     * The alpha ramps from 0 to 255 each cycle. With layerIndex 1, extra delay is added per parent
     * and per line. Example: parentIndex 2, enter word delay 50, lineIndex 1 and line stagger 200
     * add 2*150+200 = 500 ms.
     */
    private fun createBlinkAnimator(
        animatorInfo: TextAnimationConfig,
        textInfo: TextInfo,
        index: Int
    ): ValueAnimator {
        // The blink length per cycle is startTime divided by repeatCount. A repeatCount of zero
        // uses startTime as a single cycle.
        val duration = if (animatorInfo.repeatCount != 0) animatorInfo.startTime / animatorInfo.repeatCount else animatorInfo.startTime
        // The factory first sets the length to startTime. The per-cycle length replaces it just
        // below.
        val animator = createValueAnimator(animatorInfo, index) { value ->
            textInfo.alpha = toAlphaValue(value)
        }
        animator.duration = duration
        // Uses the enter stagger values even when the animator belongs to the exit set.
        if (animatorInfo.layerIndex == 1) {
            animator.startDelay += textInfo.parentIndex * (enterCharDelay + 100) + textInfo.lineIndex * enterStagger
        }
        animator.repeatCount = animatorInfo.repeatCount
        return animator
    }

    /**
     * Lerps a uniform scale from startScale to endScale. Example: 0.5 to 1 at value 0.4 gives 0.7.
     * The draw methods read scaleX and scaleY only from line items, around each line's pivot.
     */
    private fun createScaleAnimator(
        animatorInfo: TextAnimationConfig,
        textInfo: TextInfo,
        index: Int
    ): ValueAnimator {
        return createValueAnimator(animatorInfo, index) { value ->
            val scale = animatorInfo.startScale + (animatorInfo.endScale - animatorInfo.startScale) * value
            textInfo.scaleX = scale
            textInfo.scaleY = scale
        }
    }

    /**
     * Animates the paint's letter spacing from the base value in the rotation field by up to
     * endScale minus startScale. Letter spacing is in ems. Example: base 0, start 0 and end 0.2
     * give 0.1 at fraction 0.5.
     */
    private fun createKerningAnimator(
        animatorInfo: TextAnimationConfig,
        textInfo: TextInfo,
        index: Int
    ): ValueAnimator {
        // The span is taken once when the animator is built, not on each frame.
        val value = animatorInfo.endScale - animatorInfo.startScale
        return createValueAnimator(animatorInfo, index) { fraction ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textPaint.letterSpacing = mediaInfo.rotation + fraction * value
            }
            // Each kerning frame rebuilds every text list with the new letter spacing. Animators
            // built earlier still hold references to the old TextInfo objects, so they stop
            // affecting what is drawn.
            lineTexts = buildLineTexts()
            wordTexts = buildWordTexts()
            charTexts = buildCharTexts()
        }
    }


    /**
     * Shared factory for animators from 0 to 1. The config's startTime is the length and its
     * duration field is a base offset added to the per-index delay. Example: index 2, delay 100
     * and offset 50 give a start delay of 350.
     */
    private fun createValueAnimator(
        animatorInfo: TextAnimationConfig,
        index: Int,
        listener: (Float) -> Unit
    ): ValueAnimator {
        val animator =
            ValueAnimator.ofFloat(0.0f, 1.0f)
        // Indexes start at 1 in this formula, so even the first item waits one full delay step.
        animator.startDelay = ((index + 1) * animatorInfo.delay + animatorInfo.duration)
        animator.interpolator = animatorInfo.interpolator
        animator.duration = animatorInfo.startTime
        animator.addUpdateListener { animation ->
            listener(animation.animatedValue as Float)
        }
        return animator
    }

    /**
     * Clip reveal for one item. Each update builds a new rect with one edge moved by the value,
     * while the opposite edge stays on the item bounds.
     */
    private fun createClipAnimator(
        animatorInfo: TextAnimationConfig,
        textInfo: TextInfo,
        index: Int,
        type: AnimatorStageType
    ): ValueAnimator {
        val animator =
            ValueAnimator.ofFloat(0.0f, 1.0f)
        animator.startDelay = ((index + 1) * animatorInfo.delay + animatorInfo.duration)
        animator.interpolator = animatorInfo.interpolator
        animator.duration = animatorInfo.startTime
        animator.addUpdateListener {
            // The exit stage runs the clip backwards, so the line is hidden as the exit ends.
            val value = if (type == AnimatorStageType.ENTER) it.animatedValue as Float else 1 - it.animatedValue as Float
            val clipRect = Rect(0, 0, 0, 0)
            // Only line clips record their rect, in either stage, and the text drawing clips to it. The
            // rect starts as the item's full bounds plus 10 px on the right. Then, depending on
            // direction, one edge moves in proportion to the animated value.
            if (animatorInfo.contentType == AnimatorContentType.LINE) {
                this.enterClipRects[index] = clipRect
            }
            // The subtracted and added zeros leave the bounds unchanged. Only the 10 px on the
            // right widens the rect.
            clipRect.left = textInfo.left.toInt() - 0
            clipRect.top = textInfo.top.toInt() - 0
            clipRect.right = (clipRect.left + 0 + textInfo.width + 10).toInt()
            clipRect.bottom = (clipRect.top + 0 + textInfo.height).toInt()
            // Example for LEFT_TO_RIGHT: left 10, width 200 and value 0.25 give a right edge of
            // 60. Directions not listed keep the full rect.
            when (animatorInfo.direction) {
                AnimationDirectionType.TOP_TO_BOTTOM -> {
                    val yOffset = (value * (textInfo.height + 0)).toInt()
                    clipRect.bottom = (textInfo.top + yOffset).toInt()
                }

                AnimationDirectionType.BOTTOM_TO_TOP -> {
                    val y = (value * (textInfo.height + 0)).toInt()
                    clipRect.top = (textInfo.bottom - y).toInt()
                }

                AnimationDirectionType.RIGHT_TO_LEFT -> {
                    val x = (value * (textInfo.width + 0)).toInt()
                    clipRect.left = (textInfo.right - x).toInt()
                }

                AnimationDirectionType.LEFT_TO_RIGHT -> {
                    val x = (value * (textInfo.width + 0)).toInt()
                    clipRect.right = (textInfo.left + x).toInt()
                }

                else -> {}
            }
        }
        return animator
    }

    /**
     * Fades between alphas taken from the scales and clamped to 0..255. Example: startScale 0 and
     * endScale 1.5 give 0 to 255. The content type decides what changes. LINE and WORD change
     * matching characters, WHOLE_TEXT changes all characters, ALPHABET changes one character by
     * position, and BACKGROUND changes rectPaint's alpha.
     */
    private fun createFadeAnimator(
        animatorInfo: TextAnimationConfig,
        textInfo: TextInfo,
        index: Int,
        type: AnimatorStageType
    ): ValueAnimator {
        val toAlpha = 255
        // The product is truncated to an int, so 0.5 gives 127.
        var startAlpha = (animatorInfo.startScale * toAlpha).toInt()
        var endAlpha = (animatorInfo.endScale * toAlpha).toInt()
        if (startAlpha < 0) {
            startAlpha = 0
        }
        if (startAlpha > toAlpha) startAlpha = toAlpha
        if (endAlpha < 0) {
            endAlpha = 0
        }
        if (endAlpha > toAlpha) endAlpha = toAlpha
        // The starting alpha is written at build time, so items are hidden before their animator
        // reaches its delay. LINE and WORD change every character whose line index or word index
        // matches this item's index.
        when (animatorInfo.contentType) {
            AnimatorContentType.LINE -> {
                charTexts.forEach {
                    if (it.lineIndex == index) {
                        it.alpha = startAlpha
                    }
                }
            }

            AnimatorContentType.WORD -> {
                charTexts.forEach {
                    if (it.wordIndex == index) {
                        it.alpha = startAlpha
                    }
                }
            }

            AnimatorContentType.WHOLE_TEXT -> {
                charTexts.forEach {
                    it.alpha = startAlpha
                }
            }

            else -> {
                textInfo.alpha = startAlpha
            }
        }
        // Int evaluator, so alpha moves in whole steps.
        val animator = ValueAnimator.ofInt(startAlpha, endAlpha)
        animator.startDelay = ((index + 1) * animatorInfo.delay + animatorInfo.duration)
        animator.duration = animatorInfo.startTime
        animator.interpolator = animatorInfo.interpolator
        animator.addUpdateListener {
            val value = it.animatedValue as Int
            when (animatorInfo.contentType) {
                AnimatorContentType.LINE -> {
                    charTexts.forEach {
                        if (it.lineIndex == index) {
                            it.alpha = value
                        }
                    }
                }

                AnimatorContentType.WORD -> {
                    charTexts.forEach {
                        if (it.wordIndex == index) {
                            it.alpha = value
                        }
                    }
                }

                // collectAnimators makes one whole-text animator per character, but only the one
                // at index 0 writes, and it covers every character.
                AnimatorContentType.WHOLE_TEXT -> {
                    if (index == 0) charTexts.forEach {
                        it.alpha = value
                    }
                }

                // Changes the character at this position in charTexts rather than the captured
                // item. After a shuffle, the position points to a random character.
                AnimatorContentType.ALPHABET -> {
                    if (index < charTexts.size) {
                        charTexts[index].alpha = value
                    }
                }

                // rectPaint paints the exit clip rects, so this fade shows on those rects.
                AnimatorContentType.BACKGROUND -> {
                    rectPaint.alpha = value
                }

                else -> {}
            }
        }
        return animator
    }

    /**
     * Moves items by an offset from computeTranslateOffset. For LINE content, enter moves from x
     * minus the offset back to x, and exit moves from x to x plus the offset. Example with offset
     * 100 at fraction 0.3: enter draws at x-70 and exit at x+30. WORD and ALPHABET always use the
     * enter form.
     */
    private fun createTranslateAnimator(
        animatorInfo: TextAnimationConfig,
        textInfo: TextInfo,
        index: Int,
        type: AnimatorStageType
    ): ValueAnimator {
        // A null id defaults to TRANSLATE_X. TRANSLATE and unknown ids match no branch below, so
        // those animators change nothing.
        val id = parseAnimatorType(animatorInfo.id ?: AnimatorType.TRANSLATE_X.typeValue)
        // Measured once, when the animator is built, from the item's own text: the whole line, a
        // word or a single character.
        val translateZ = computeTranslateOffset(animatorInfo, textInfo.text)
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = animatorInfo.startTime
        animator.interpolator = animatorInfo.interpolator
        animator.startDelay = (index + 1) * animatorInfo.delay + animatorInfo.duration
        animator.addUpdateListener {
            val fraction = it.animatedValue as Float
            when (animatorInfo.contentType) {
                AnimatorContentType.LINE -> {
                    var dY: Float = 0f
                    when (id) {
                        // Characters on this line move with the line because each one is shifted
                        // from its own base x.
                        AnimatorType.MOVE_TO_X, AnimatorType.TRANSLATE_X -> {
                            if (type == AnimatorStageType.ENTER) {
                                dY = (1 - fraction) * translateZ
                                textInfo.drawX = textInfo.x - dY
                                charTexts.forEach {
                                    if (it.lineIndex == index) {
                                        it.drawX = it.x - dY
                                    }
                                }
                            } else {
                                // The exit form is still 0 at fraction 0, so the exit starts from
                                // the position the enter ended in.
                                dY = fraction * translateZ
                                textInfo.drawX = textInfo.x + dY
                                charTexts.forEach {
                                    if (it.lineIndex == index) {
                                        it.drawX = it.x + dY
                                    }
                                }
                            }

                        }

                        AnimatorType.MOVE_TO_Y, AnimatorType.TRANSLATE_Y -> {
                            if (type == AnimatorStageType.ENTER) {
                                dY = (1 - fraction) * translateZ
                                textInfo.drawY = textInfo.y - dY
                                charTexts.forEach {
                                    if (it.lineIndex == index) {
                                        it.drawY = it.y - dY
                                    }
                                }
                            } else {
                                dY = fraction * translateZ
                                textInfo.drawY = textInfo.y + dY
                                charTexts.forEach {
                                    if (it.lineIndex == index) {
                                        it.drawY = it.y + dY
                                    }
                                }
                            }
                        }

                        else -> {

                        }
                    }

                }

                // Characters are matched on wordIndex, which buildCharTexts numbers in the same
                // order as the word list.
                AnimatorContentType.WORD -> {
                    when (id) {
                        AnimatorType.MOVE_TO_X, AnimatorType.TRANSLATE_X -> {
                            val dY = (1 - fraction) * translateZ
                            textInfo.drawX = textInfo.x - dY
                            charTexts.forEach {
                                if (it.wordIndex == index) {
                                    it.drawX = it.x - dY
                                }
                            }
                        }

                        AnimatorType.MOVE_TO_Y, AnimatorType.TRANSLATE_Y -> {
                            val dY = (1 - fraction) * translateZ
                            textInfo.drawY = textInfo.y - dY
                            charTexts.forEach {
                                if (it.wordIndex == index) {
                                    it.drawY = it.y - dY
                                }
                            }
                        }

                        else -> {

                        }
                    }

                }

                // Moves only the captured character item, not a whole group.
                AnimatorContentType.ALPHABET -> {
                    if (id == AnimatorType.MOVE_TO_X || id == AnimatorType.TRANSLATE_X) {
                        textInfo.drawX = textInfo.x - (1 - fraction) * translateZ
                    } else if (id == AnimatorType.MOVE_TO_Y || id == AnimatorType.TRANSLATE_Y) {
                        textInfo.drawY = textInfo.y - (1 - fraction) * translateZ
                    }
                }

                else -> {}
            }
        }
        return animator
    }

    /**
     * Maps an id string to its enum entry. Null and unknown strings both become FADE.
     */
    private fun parseAnimatorType(typeValue: String?): AnimatorType {
        return when (typeValue) {
            AnimatorType.FADE.typeValue -> AnimatorType.FADE
            AnimatorType.SCALE.typeValue -> AnimatorType.SCALE
            AnimatorType.SCALE_X.typeValue -> AnimatorType.SCALE_X
            AnimatorType.SCALE_Y.typeValue -> AnimatorType.SCALE_Y
            AnimatorType.TRANSLATE.typeValue -> AnimatorType.TRANSLATE
            AnimatorType.TRANSLATE_X.typeValue -> AnimatorType.TRANSLATE_X
            AnimatorType.TRANSLATE_Y.typeValue -> AnimatorType.TRANSLATE_Y
            AnimatorType.MOVE_TO_X.typeValue -> AnimatorType.MOVE_TO_X
            AnimatorType.MOVE_TO_Y.typeValue -> AnimatorType.MOVE_TO_Y
            AnimatorType.KERNING.typeValue -> AnimatorType.KERNING
            AnimatorType.CLIP.typeValue -> AnimatorType.CLIP
            AnimatorType.ROTATE.typeValue -> AnimatorType.ROTATE
            AnimatorType.ELEVATION.typeValue -> AnimatorType.ELEVATION
            AnimatorType.RADIUS.typeValue -> AnimatorType.RADIUS
            else -> AnimatorType.FADE
        }
    }

    /**
     * Vertical moves use lineSpace times (endScale - startScale), horizontal moves use the text
     * width times the same factor, and TRANSLATE gives 0. Example: a 120 px word with start 0 and
     * end 1 moves 120 px.
     */
    private fun computeTranslateOffset(animatorInfo: TextAnimationConfig, text: String): Float {
        var translateOffset = 0f
        if (animatorInfo.id == AnimatorType.TRANSLATE.typeValue) {
            translateOffset = 0f
        } else if (animatorInfo.id == AnimatorType.TRANSLATE_Y.typeValue || animatorInfo.id == AnimatorType.MOVE_TO_Y.typeValue) {
            // Needs staticLayout, so it can only run after setStaticLayout, as it does inside
            // relayout.
            val lineHeight = textPaint.getFontMetricsInt(null).toFloat()
            val lineSpace =
                lineHeight * staticLayout.spacingMultiplier + staticLayout.spacingAdd
            translateOffset = lineSpace * (animatorInfo.endScale - animatorInfo.startScale)
        } else if (animatorInfo.id == AnimatorType.TRANSLATE_X.typeValue || animatorInfo.id == AnimatorType.MOVE_TO_X.typeValue) {
            // A single character measures only its own width, so character translations are much
            // shorter than line translations.
            translateOffset = measureWidth(text) * (animatorInfo.endScale - animatorInfo.startScale)
        }
        return translateOffset

    }

    private fun measureWidth(text: String): Float {
        return textPaint.measureText(text)
    }


    /**
     * Makes one item per layout line with its text, x, baseline y, bounds, alpha and gravity, then
     * resets the paddings from the final line height. Widths are measured with textPaint, while
     * the heights come from the layout's own paint.
     */
    private fun buildLineTexts(): List<TextInfo> {
        val list: MutableList<TextInfo> = ArrayList()
        val textLayout = staticLayout
        val paint: Paint = textLayout.paint
        val metrics = paint.fontMetrics
        // Starts as the paint's full font height and carries forward as the height of the previous
        // line.
        var defaultLineHeight = metrics.bottom - metrics.top
        var text = textLayout.text
        val lineCount = textLayout.lineCount
        for (lineIndex in 0 until lineCount) {
            val lineBounds = Rect()
            // getLineBounds returns the baseline y of the line, so y and fontSize both hold the
            // baseline.
            val lineTop = textLayout.getLineBounds(lineIndex, lineBounds).toFloat()
            val lineStart = textLayout.getLineStart(lineIndex)
            textLayout.getLineBounds(lineIndex, lineBounds)
            val lineLeft = textLayout.getLineLeft(lineIndex)
            val lineEnd = textLayout.getLineEnd(lineIndex)
            val lineText = text.subSequence(lineStart, lineEnd).toString()
                .replace("\n", "")
            // Example: layout width 300 and a 200 px line give x 50 for center and 100 for right.
            // For left, the layout's own line left is used.
            val lineX = when (mediaInfo.verticalAlign) {
                "left" -> lineLeft + 0f
                "center" -> (textLayout.width - measureWidth(lineText)) * 0.5f
                else -> {
                    textLayout.width - measureWidth(lineText)
                }
            }
            val lineY = lineTop
            val text_line = lineText

            val charTextInfo = TextInfo(
                lineX,
                lineY,
                text_line,
                lineIndex,
                0,
                false,
                x = lineX,
                y = lineY,
                contentType = AnimatorContentType.LINE
            )
            Log.d(logTag,"lineTextInfo: ${charTextInfo}")
            charTextInfo.left = lineX
            // The top comes from the layout, and the right from the measured width added to the
            // chosen x.
            charTextInfo.top = textLayout.getLineTop(lineIndex).toFloat()
            charTextInfo.right = lineX + measureWidth(lineText)
            val bottom = textLayout.getLineBottom(lineIndex).toFloat()
            // Each line is at least as tall as the one before it. Example: font height 50, then a
            // line from 0 to 45, gives bottom 50. The next line, from 50 to 95, gets bottom 100.
            charTextInfo.bottom = max(charTextInfo.top + defaultLineHeight, bottom)
            defaultLineHeight = charTextInfo.bottom - charTextInfo.top
            // Opacity 0.5 gives 127. Characters copy this alpha later.
            charTextInfo.alpha = toAlphaValue(mediaInfo.opacity)
            charTextInfo.fontSize = lineTop
            charTextInfo.gravity = toGravity(mediaInfo.verticalAlign)
            list.add(charTextInfo)
        }
        // This reuses the shadow rule from updatePadding, scaled by the last line's height instead
        // of the font height. It overrides the earlier paddings.
        val shadowDx =
            if (mediaInfo.shadowDx > 0f) mediaInfo.shadowDx / 2f else mediaInfo.shadowDx * 1.2f
        val shadowDy =
            if (mediaInfo.shadowDy > 0f) mediaInfo.shadowDy / 2f else mediaInfo.shadowDy * 1.2f
        // With no lines, the paint-based font height is used.
        paddingLeft = mediaInfo.glowRadius * defaultLineHeight
        paddingRight = mediaInfo.blurRadius * defaultLineHeight
        paddingBottom = shadowDy * defaultLineHeight
        paddingTop = shadowDx * defaultLineHeight
        return list
    }

    /**
     * Splits each line on single spaces. Word indexes count across all lines, and each word keeps
     * its line index as parent. Runs of spaces give empty words, each with its own index.
     */
    private fun buildWordTexts(): List<TextInfo> {
        val list: MutableList<TextInfo> = ArrayList()
        var wordIndex = 0
        lineTexts.forEachIndexed { i, item ->
            val lineText = item.text
            // Words are offset by paddingLeft but characters are not, so word and character x
            // positions differ by that padding.
            val lineX = item.x + paddingLeft
            val lineY = item.y
            var recentText = ""
            // Example: for the line "ab cd", "ab" starts at dX 0 and "cd" at the width of "ab ",
            // trailing space included.
            for (word in lineText.split(" ")) {
                // Measuring the text so far, rather than adding widths one by one, lets kerning
                // between earlier words count.
                val dX = textPaint.measureText(recentText)
                val x = lineX + dX
                val word1 = word
                val y = lineY + 0f
                recentText += "$word "
                val wordTextInfo = TextInfo(
                    x,
                    y,
                    word1,
                    wordIndex,
                    i,
                    false,
                    x = x,
                    y = y,
                    contentType = AnimatorContentType.WORD
                )
                wordTextInfo.left = x
                wordTextInfo.top = item.top
                // The right edge adds the word's own width.
                wordTextInfo.right = x + textPaint.measureText(word1)
                wordTextInfo.bottom = lineY + 0f
                wordTextInfo.alpha = item.alpha
                wordTextInfo.fontSize = item.fontSize
                list.add(wordTextInfo)
                wordIndex++
            }
        }
        return list
    }

    /**
     * Makes one item per character with a global index, its line and its word. x is the line x
     * plus the width of the characters before it on that line. Empty lines make no characters but
     * still advance the word index.
     */
    private fun buildCharTexts(): List<TextInfo> {
        val list: MutableList<TextInfo> = ArrayList()
        // Reset so only this build's characters set the rotation pivot.
        minCharPoint.set(99999, 99999)
        var charIndex = 0
        var wordIndex = 0
        var lineIndex = 0
        val lastLineIndex = lineTexts.size - 1
        if (lastLineIndex >= 0) {
            while (true) {
                val lineTextInfo = lineTexts[lineIndex]
                val lineText = lineTextInfo.text
                val lineX = lineTextInfo.x
                val lineY = lineTextInfo.y
                // A new line moves to the next word index, just as buildWordTexts continues
                // numbering on the next line.
                if (lineIndex > 0) {
                    wordIndex++
                }
                val lastCharIndex =
                    lineText.length - 1
                if (lastCharIndex >= 0) {
                    var recentText = ""
                    var charIndex1 = 0
                    do {
                        val charAsString = lineText[charIndex1].toString()
                        // A space takes the index of the word after it. Example: in "ab cd", a and
                        // b get 0 while the space, c and d get 1, matching the word list's indexes
                        // 0 and 1.
                        if (charAsString == " ") {
                            wordIndex++
                        }
                        // Uses the measured prefix, so the positions match how the paint lays out
                        // the whole run.
                        val dX = textPaint.measureText(recentText)
                        val x = lineX + dX
                        recentText += charAsString
                        val y = lineY + 0f
                        val charTextInfo = TextInfo(
                            x,
                            y,
                            charAsString,
                            charIndex,
                            lineIndex,
                            false,
                            x = x,
                            y = y,
                            contentType = AnimatorContentType.ALPHABET
                        )
                        charTextInfo.wordIndex = wordIndex
                        charTextInfo.left = x
                        charTextInfo.top = lineTextInfo.top
                        charTextInfo.right = x + textPaint.measureText(charAsString)
                        charTextInfo.bottom = lineTextInfo.bottom
                        charTextInfo.alpha = lineTextInfo.alpha
                        charTextInfo.fontSize = lineTextInfo.fontSize
                        list.add(charTextInfo)
                        // Only the first character of each line can lower minCharPoint, which is
                        // the rotation pivot. It is reset at the start of each build.
                        charIndex++
                        if (charIndex1 == 0 && minCharPoint.x > charTextInfo.x
                        ) {
                            minCharPoint.x = charTextInfo.x.toInt()
                            minCharPoint.y = charTextInfo.y.toInt()
                        }
                        if (charIndex1 == lastCharIndex) {
                            break
                        }
                        charIndex1++
                    } while (true)
                }
                if (lineIndex == lastLineIndex) {
                    break
                }
                lineIndex++
            }
        }
        // When enter looping is on, the list order is randomized. Character stagger delays and
        // positional ALPHABET fades then follow random characters, not reading order.
        if (mediaInfo.enterAnimators?.loopEnabled == true) {
            Collections.shuffle(list)
        }
        return list
    }


    /**
     * Ascent is negative, so descent minus ascent is the full glyph height. updatePadding scales
     * paddings by this value.
     */
    private fun getFontHeight(): Float {
        val metrics = textPaint.fontMetrics
        return metrics.descent - metrics.ascent
    }


    /**
     * Copies the enter lists and their timing values, but only for the lists the config supplies.
     * Lists left null keep what they held before. The stagger and delay values change only
     * together with their list.
     */
    private fun applyEnterConfig(config: EffectConfig) {
        val enterAnimators = config.enterAnimators
        if (enterAnimators != null) {
            enterConfig = enterAnimators
            // Whole-text animators are taken again below, together with their head delay.
            enterAnimators.wholeTextAnimators?.let {
                wholeEnterAnims = it
            }
            enterAnimators.lineAnimators?.let {
                lineEnterAnims = it
                enterStagger = enterAnimators.lineDuration
            }
            enterAnimators.wordAnimators?.let {
                wordEnterAnims = it
                enterCharDelay = enterAnimators.wordDuration
            }
            enterAnimators.alphabetAnimators?.let {
                charEnterAnims = it
                enterAuxDelay = enterAnimators.alphabetDuration
            }
            enterAnimators.backgroundAnimators?.let {
                backgroundEnterAnims = it
                enterOffset = enterAnimators.backgroundDuration
            }
            enterAnimators.wholeTextAnimators?.let {
                wholeEnterAnims = it
                enterHeadDelay = enterAnimators.wholeTextDuration
            }
        }
    }

    /**
     * Works like applyExitConfig's enter counterpart. Exit lists not supplied stay as they were,
     * null at first, and buildAnimators skips them.
     */
    private fun applyExitConfig(config: EffectConfig) {
        val exitAnimators = config.exitAnimators
        if (exitAnimators != null) {
            exitConfig = exitAnimators
            exitAnimators.lineAnimators?.let {
                lineExitAnims = it
                exitStagger = exitAnimators.lineDuration
            }
            exitAnimators.wordAnimators?.let {
                wordExitAnims = it
                exitCharDelay = exitAnimators.wordDuration
            }
            exitAnimators.alphabetAnimators?.let {
                charExitAnims = it
                exitAuxDelay = exitAnimators.alphabetDuration
            }
            exitAnimators.backgroundAnimators?.let {
                backgroundExitAnims = it
                exitOffset = exitAnimators.backgroundDuration
            }
            exitAnimators.wholeTextAnimators?.let {
                wholeExitAnims = it
                exitHeadDelay = exitAnimators.wholeTextDuration
            }
        }
    }

    /**
     * Throws if setStaticLayout has not run yet, because staticLayout is lateinit.
     */
    open fun getLayoutWidth(): Float {
        return staticLayout.width.toFloat()
    }

    /**
     * Clamps only the top: 0.5 gives 127 and 1.2 gives 255, while negative opacity stays negative.
     */
    private fun toAlphaValue(opacity: Float): Int {
        val value = (opacity * 255).toInt()
        return if (value <= 255) value else 255
    }


    /**
     * Fixed 5 px, used by initTextPaint as the blur radius of the shadow layer.
     */
    fun getDefaultOffset(): Float {
        return 5f
    }

    /**
     * Maps center to CENTER, left to CENTER_VERTICAL and anything else to NO_GRAVITY. setAlignment
     * uses its own mapping when it updates the lines.
     */
    private fun toGravity(type: String): Int {
        val gravity = if (type == "center") {
            Gravity.CENTER
        } else if (type == "left") {
            Gravity.CENTER_VERTICAL
        } else {
            Gravity.NO_GRAVITY
        }
        return gravity
    }
}
