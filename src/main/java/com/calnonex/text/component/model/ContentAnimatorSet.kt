/*
 * Groups one animation phase: a delay and a config list for each text unit (word, letter, line,
 * background, whole text) plus a loop flag, with lists left null when absent.
 */
package com.calnonex.text.component.model

class ContentAnimatorSet {

    var wordDuration = 0L

    var alphabetDuration = 0L

    var lineDuration = 0L

    var loopEnabled = false

    var backgroundDuration = 0L

    var wholeTextDuration = 0L

    var wordAnimators: List<TextAnimationConfig>? = null

    var alphabetAnimators: List<TextAnimationConfig>? = null

    var lineAnimators: List<TextAnimationConfig>? = null

    var backgroundAnimators: List<TextAnimationConfig>? = null

    var wholeTextAnimators: List<TextAnimationConfig>? = null
}
