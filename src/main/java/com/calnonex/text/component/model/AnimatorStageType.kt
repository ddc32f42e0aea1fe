/*
 * Stage of an animation's lifecycle; in the OUT stage, clip animations record their rectangles in
 * the exit clip map.
 */
package com.calnonex.text.component.model

enum class AnimatorStageType {
    ENTER,
    CONTINUOUS,
    OUT,
    EDIT,
    NONE
}
