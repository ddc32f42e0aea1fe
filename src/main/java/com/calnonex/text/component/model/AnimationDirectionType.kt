/*
 * Sweep directions, each with a string form; the clip animation has branches for only four of
 * them.
 */
package com.calnonex.text.component.model

enum class AnimationDirectionType(val value: String) {
    NONE(""),
    LEFT_TO_RIGHT("LEFT_TO_RIGHT"),
    RIGHT_TO_LEFT("RIGHT_TO_LEFT"),
    TOP_TO_BOTTOM("TOP_TO_BOTTOM"),
    BOTTOM_TO_TOP("BOTTOM_TO_TOP"),
    CENTER_TO_LEFT_AND_RIGHT("CENTER_TO_LEFT_AND_RIGHT"),
    CENTER_TO_TOP_AND_BOTTOM("CENTER_TO_TOP_AND_BOTTOM");
}
