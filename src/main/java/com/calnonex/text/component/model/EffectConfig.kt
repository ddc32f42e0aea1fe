/*
 * Converts a TextEffect into a flat EffectConfig that other code reads through its properties and
 * the ITextModel methods. Factory.create copies the effect's scalar fields, normalising colours,
 * gravity strings and the loop mode. It then builds up to three ContentAnimatorSet phases (enter,
 * exit, loop) from the effect's animator lists. Within each phase, every TextAnimationConfig is
 * stamped with its unit's delay, its content type, a parsed direction and an Interpolator chosen
 * by a lowercased name.
 */
package com.calnonex.text.component.model

import android.os.Build
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.calnonex.text.component.interpolator.AccelerateInterpolatorWithFactor
import com.calnonex.text.component.interpolator.AnticipateInterpolatorWithTension
import com.calnonex.text.component.interpolator.AnticipateOvershootInterpolatorWithTension
import com.calnonex.text.component.interpolator.CubicBezierInterpolator
import com.calnonex.text.component.interpolator.DecelerateInterpolatorWithFactor
import com.calnonex.text.component.interpolator.OvershootInterpolator
import java.util.Locale

/**
 * The private constructor leaves Factory.create as the way to build an instance. create assigns
 * every property below, so these defaults matter only until it finishes, though the public setters
 * let other code change them later.
 */
class EffectConfig private constructor(
) : ITextModel {
    // Font configuration

    var fontFamily: String? = null

    var fontName: String? = null

    var fontFile: String? = null

    // Text configuration
    var text: String = ""

    /**
     * The setter is renamed on the JVM because its default name, setTextContent(String), would
     * clash with the ITextModel override below. The textColor accessors are renamed for the same
     * reason, against getTextColor and setTextColor.
     */
    @set:JvmName("setTextContentValue")
    var textContent: String? = null

    // Text metrics
    var horizontalAlign: String? = null

    var alignment: String? = null

    /**
     * create stores the text gravity here lowercased with Locale.US, read back through
     * getTextAlign; a missing gravity keeps "center".
     */
    var verticalAlign = "center"

    /**
     * parseLoopMode recognises only INFINITE and ALWAYSTAY, so anything else leaves ONCE.
     */
    var loopMode = LOOPMODE.ONCE

    var heightMode = "wrap"
    var widthMode = "wrap"


    // Text style
    @get:JvmName("textColorValue") @set:JvmName("textColorValue")
    var textColor: String? = null

    /**
     * create fills this and the other colour properties through normalizeColor, so each starts
     * with '#' and a missing colour becomes "#000000".
     */
    var backgroundColor = "#000000"

    var outlineWidth = 0.05f

    var strokeWidth = 0f

    var shadowColor: String = "#000000"

    var strokeColor: String = "#000000"

    var glowColor: String = "#000000"

    var fillColor = "#000000"

    /**
     * create keeps "fill" when the effect's paint style is null or empty; otherwise it copies the
     * style as given, without checking it.
     */
    var fillMode = "fill"

    var letterSpacingRatio = 0.04f

    var shadowDx = 0f

    var shadowDy = 0f

    var blurRadius = 0f

    var glowRadius = 0f

    // Animation properties
    var opacity = 1.toFloat()

    var scale = 1.toFloat()

    var visible = false

    var rotation = 0.toFloat()

    var letterSpacing  = 0.toFloat()

    var lineSpacing = 0.toFloat()

    var animationName: String? = null

    var enterAnimators: ContentAnimatorSet? = null

    var exitAnimators: ContentAnimatorSet? = null

    var loopAnimators: ContentAnimatorSet? = null

    var duration = 1500L

    // ITextModel on the fields create() fills: the effect's font, size, kerning, line height, first
    // colour, gravity and rotation are kept in horizontalAlign, lineSpacing, rotation, scale,
    // fillColor, verticalAlign and letterSpacing.
    override fun setTextContent(text: String) { this.text = text }
    override fun getTextFont(): String? = horizontalAlign
    override fun setTextFont(font: String?) { horizontalAlign = font }
    override fun getTextSize(): Float = lineSpacing
    override fun setTextSize(size: Float) { lineSpacing = size }
    override fun getTextLetterSpace(): Float = rotation
    override fun setTextLetterSpace(space: Float) { rotation = space }
    override fun getTextLineSpace(): Float = scale
    override fun setTextLineSpace(space: Float) { scale = space }
    override fun getTextColor(): String? = fillColor
    override fun setTextColor(color: String) { fillColor = color }
    override fun getTextAlign(): String = verticalAlign
    override fun setTextAlign(align: String) { verticalAlign = align }
    /**
     * No setter pairs with this getter. create stores the effect's rotation times 10 * PI here, so
     * a rotation of 0.5 reads back as about 15.708.
     */
    override fun getTextRotationProgress(): Float = letterSpacing

    companion object Factory {

        /**
         * Copies the scalar fields first, then builds the three phases; a phase is null when the
         * effect has no TextAnimators for it.
         */
        fun create(textEffect: TextEffect): EffectConfig {
            val wrapper = EffectConfig()
            wrapper.apply {
                textColor = textEffect.type
                loopMode = parseLoopMode(textEffect.loopMode)
                duration = textEffect.remainDuration
                fontFile = textEffect.mediaType
                fontName = textEffect.renderClassName
                textContent = textEffect.category
                text = textEffect.text ?: ""
                // Lowercasing with Locale.US keeps the result independent of the device locale,
                // and a null gravity stays null.
                fontFamily = textEffect.viewXGravity?.lowercase(Locale.US)
                alignment = textEffect.viewYGravity?.lowercase(Locale.US)
                widthMode = textEffect.viewWidth
                heightMode = textEffect.viewHeight
                horizontalAlign = textEffect.textFont
                verticalAlign = textEffect.textGravity?.lowercase(Locale.US) ?: "center"
                lineSpacing = textEffect.textSize.toFloat()
                fillColor = normalizeColor(textEffect.firstColor)
                strokeColor = normalizeColor(textEffect.secondColor)
                shadowColor = normalizeColor(textEffect.thirdColor)
                glowColor = normalizeColor(textEffect.shadowColor)
                backgroundColor = normalizeColor(textEffect.backgroundLineColor)
                fillMode = textEffect.paintStyle.let {
                    if (it.isNullOrEmpty()) "fill" else it
                }

                letterSpacingRatio =
                    textEffect.outlineWidth

                strokeWidth = textEffect.shadowOffset

                outlineWidth = textEffect.padding

                glowRadius = textEffect.backgroundMarginLeft

                shadowDx = textEffect.backgroundMarginTop

                blurRadius = textEffect.backgroundMarginRight

                shadowDy = textEffect.backgroundMarginBottom

                scale = textEffect.lineHeightMultiple

                rotation = textEffect.kerningBonus

                animationName = textEffect.blending

                visible = textEffect.isBlur

                opacity = textEffect.defaultAlpha

                // The effect's rotation scaled by 10 * PI; NaN becomes 0
                letterSpacing = if (!textEffect.rotation.isNaN()) textEffect.rotation * 10 * 3.1415927f else 0F
            }

            wrapper.enterAnimators = createAnimators(textEffect.inAnimators)
            wrapper.exitAnimators = createAnimators(textEffect.outAnimators)
            wrapper.loopAnimators = createAnimators(textEffect.continuousAnimators)
            return wrapper
        }

        /**
         * The raw string is compared exactly against each enum's value, so case matters. A mode
         * differing only in case from INFINITE's value falls back to ONCE.
         */
        private fun parseLoopMode(mode: String?): LOOPMODE {
            return when (mode) {
                LOOPMODE.INFINITE.value -> LOOPMODE.INFINITE
                LOOPMODE.ALWAYSTAY.value -> LOOPMODE.ALWAYSTAY
                else -> LOOPMODE.ONCE
            }
        }

        /**
         * Example: null or "" gives "#000000", "FF8800" gives "#FF8800", and "#FF8800" is returned
         * unchanged. The digits are not validated.
         */
        private fun normalizeColor(color: String?): String {
            if (color.isNullOrEmpty()) return "#000000"
            return if (color.startsWith("#")) color else "#$color"
        }

        /**
         * Copies the five delays, then builds one config list per text unit, passing each unit's
         * delay so that every config in a list shares it. loopEnabled is true only when
         * shuffleCharsDelays equals exactly 1.
         */
        private fun createAnimators(animators: TextAnimators?): ContentAnimatorSet? {
            if (animators == null) return null
            val animatorSet = ContentAnimatorSet()
            animatorSet.alphabetDuration = animators.alphabetDelay
            animatorSet.wordDuration = animators.wordDelay
            animatorSet.lineDuration = animators.lineDelay
            animatorSet.loopEnabled = animators.shuffleCharsDelays == 1
            animatorSet.backgroundDuration = animators.backgroundDelay
            animatorSet.wholeTextDuration = animators.wholeDelay

            animatorSet.wordAnimators = createContentAnimators(
                animators.wordAnimators,
                animatorSet.wordDuration,
                AnimatorContentType.WORD
            )
            animatorSet.lineAnimators = createContentAnimators(
                animators.lineAnimators,
                animatorSet.lineDuration,
                AnimatorContentType.LINE
            )
            animatorSet.alphabetAnimators = createContentAnimators(
                animators.alphabetAnimators,
                animatorSet.alphabetDuration,
                AnimatorContentType.ALPHABET
            )
            animatorSet.backgroundAnimators = createContentAnimators(
                animators.backgroundAnimators,
                delay = animatorSet.backgroundDuration,
                type = AnimatorContentType.BACKGROUND
            )
            animatorSet.wholeTextAnimators = createContentAnimators(
                animators.wholeAnimators,
                delay = animatorSet.wholeTextDuration,
                type = AnimatorContentType.WHOLE_TEXT
            )
            return animatorSet
        }

        /**
         * Returns null, not an empty list, for null or empty input, so a unit with no animators
         * reads as null. Otherwise there is one config per element, in input order.
         */
        private fun createContentAnimators(
            animators: List<TextAnimatorInfo>?,
            delay: Long,
            type: AnimatorContentType
        ): List<TextAnimationConfig>? {
            if (animators.isNullOrEmpty()) return null
            val animationList = mutableListOf<TextAnimationConfig>()
            animators.forEach { animatorElement ->
                val animation = TextAnimationConfig().apply {
                    contentType = type
                    id = animatorElement.type
                    startTime = animatorElement.duration
                    this.delay = delay
                    duration = animatorElement.startTime
                    // Only a reverse value of exactly 1 sets loop; 0 or 2 leave it false.
                    loop = animatorElement.reverse == 1

                    startScale = animatorElement.from
                    endScale = animatorElement.to
                    repeatCount = animatorElement.blinks

                    // An unrecognised direction value becomes NONE instead of failing.
                    direction = when (animatorElement.direction) {
                        AnimationDirectionType.BOTTOM_TO_TOP.value -> AnimationDirectionType.BOTTOM_TO_TOP
                        AnimationDirectionType.CENTER_TO_TOP_AND_BOTTOM.value -> AnimationDirectionType.CENTER_TO_TOP_AND_BOTTOM
                        AnimationDirectionType.LEFT_TO_RIGHT.value -> AnimationDirectionType.LEFT_TO_RIGHT
                        AnimationDirectionType.RIGHT_TO_LEFT.value -> AnimationDirectionType.RIGHT_TO_LEFT
                        AnimationDirectionType.TOP_TO_BOTTOM.value -> AnimationDirectionType.TOP_TO_BOTTOM
                        AnimationDirectionType.CENTER_TO_LEFT_AND_RIGHT.value -> AnimationDirectionType.CENTER_TO_LEFT_AND_RIGHT
                        else -> AnimationDirectionType.NONE
                    }

                    // Lowercasing lets names like "CubicInOut" match the lowercase keys below. A
                    // missing interpolator yields null, which both builders turn into
                    // LinearInterpolator.
                    val interpolatorType = animatorElement.interpolator?.type?.lowercase(Locale.US)
                    // Below Lollipop only the basic set is tried, so names such as "cubicin" or
                    // "path" end up as LinearInterpolator there.
                    interpolator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        createInterpolator(interpolatorType, animatorElement)
                    } else {
                        createBasicInterpolator(interpolatorType, animatorElement)
                    }
                    layerIndex = animatorElement.includeParentDelay
                }
                animationList.add(animation)
            }
            return animationList
        }

        /**
         * Maps fixed names to cubic Bezier curves with constant control points. "path" instead
         * takes its four control points from the element, and any other name goes on to
         * createBasicInterpolator.
         */
        private fun createInterpolator(name: String?, info: TextAnimatorInfo): Interpolator {
            return when (name) {
                "cubicinout" -> CubicBezierInterpolator(0.645f, 0.045f, 0.355f, 1f)
                "cubicin" -> CubicBezierInterpolator(0.550f, 0.055f, 0.675f, 0.190f)
                "cubicout" -> CubicBezierInterpolator(0.215f, 0.610f, 0.355f, 1.000f)
                "expin" -> CubicBezierInterpolator(0.950f, 0.050f, 0.795f, 0.035f)
                "expout" -> CubicBezierInterpolator(0.190f, 1.000f, 0.220f, 1.000f)
                "linear25expout" -> CubicBezierInterpolator(0.250f, 0.250f, 0.000f, 1.000f)
                "linear50expout" -> CubicBezierInterpolator(0.500f, 0.500f, 0.000f, 1.000f)
                "flatin25expout" -> CubicBezierInterpolator(0.250f, 0.000f, 0.000f, 1.000f)
                "flatin50expout" -> CubicBezierInterpolator(0.500f, 0.000f, 0.000f, 1.000f)
                "flatinexpoutout" -> CubicBezierInterpolator(0.750f, 0.000f, 0.000f, 1.000f)
                "easeinoutquint" -> CubicBezierInterpolator(0.860f, 0.000f, 0.070f, 1.000f)
                "fastinsuperfastout1" -> CubicBezierInterpolator(0.000f, 0.500f, 1.000f, 0.000f)
                "fastinsuperfastout1invert" -> CubicBezierInterpolator(0.500f, 0.000f, 0.000f, 1.000f)
                "slowinexpout" -> CubicBezierInterpolator(0.750f, 0.250f, 0.000f, 1.000f)
                "path" -> info.interpolator!!.run {
                    // The name was read from info.interpolator?.type, so reaching "path" means
                    // interpolator is non-null here.
                    CubicBezierInterpolator(x1, y1, x2, y2)
                }
                else -> createBasicInterpolator(name, info)
            }
        }

        /**
         * factor falls back to 1 when the element carries no interpolator data. It sets the
         * tension or factor of the overshoot, anticipate, decelerate and accelerate variants, and
         * linear and accelerate-decelerate ignore it.
         */
        private fun createBasicInterpolator(name: String?, info: TextAnimatorInfo): Interpolator {
            val factor = info.interpolator?.factor ?: 1f
            // The incoming name is already lowercased, so "accelerateDecelerate" is lowercased too
            // before comparing. Any unmatched name, null included, gives LinearInterpolator.
            return when (name) {
                "linear" -> LinearInterpolator()
                "overshoot" -> OvershootInterpolator(factor)
                "anticipate" -> AnticipateInterpolatorWithTension(factor)
                "anticipateovershoot" -> AnticipateOvershootInterpolatorWithTension(factor)
                "accelerateDecelerate".lowercase(Locale.US) -> AccelerateDecelerateInterpolator()
                "decelerate" -> DecelerateInterpolatorWithFactor(factor)
                "accelerate" -> AccelerateInterpolatorWithFactor(factor)
                else -> LinearInterpolator()
            }
        }
    }
}
