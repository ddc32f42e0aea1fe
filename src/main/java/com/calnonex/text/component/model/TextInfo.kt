package com.calnonex.text.component.model

/**
 * One piece of an animated text (a line, a word or a character): where it is drawn, its box and
 * the state its animators change (alpha, scale around a pivot).
 */
class TextInfo(
    var drawX: Float,
    var drawY: Float,
    var text: String,
    var index: Int,
    var lineIndex: Int,
    var highlighted: Boolean,
    var x: Float = drawX,
    var y: Float = drawY,
    var contentType: AnimatorContentType = AnimatorContentType.WHOLE_TEXT
) {
    var left = 0f
    var top = 0f
    var right = 0f
    var bottom = 0f
    var alpha = 255
    var fontSize = 0f
    var gravity = 0
    var wordIndex = 0
    var scaleX = 1f
    var scaleY = 1f
    var pivotX = 0f
    var pivotY = 0f

    /** Index of the word a character belongs to. */
    val parentIndex: Int get() = wordIndex

    val width: Float get() = right - left

    val height: Float get() = bottom - top

    override fun toString() = "TextInfo($text, index=$index, line=$lineIndex, $left,$top,$right,$bottom)"
}
