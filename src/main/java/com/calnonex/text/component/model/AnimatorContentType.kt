/*
 * How much of the content an animation targets: single letters, words, lines, the whole text, or
 * the background.
 */
package com.calnonex.text.component.model

enum class AnimatorContentType {
    ALPHABET,
    WORD,
    LINE,
    WHOLE_TEXT,
    BACKGROUND;
}
