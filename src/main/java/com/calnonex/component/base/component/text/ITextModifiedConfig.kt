package com.calnonex.component.base.component.text

import android.os.Parcelable

/**
 * Which of a text's settings the user may change; where the user may not, the text keeps the
 * value of its animation template.
 */
interface ITextModifiedConfig : Parcelable {
    fun isColorEnabled(): Boolean
    fun isSpacingEnabled(): Boolean
    fun isStrokeEnabled(): Boolean
    fun isShadowEnabled(): Boolean
    fun isAlphaEnabled(): Boolean
    fun isScaleEnabled(): Boolean

    fun useAnimationTextColor(): Boolean = !isColorEnabled()
    fun useAnimationLetterSpacing(): Boolean = !isSpacingEnabled()
    fun useAnimationLineSpacing(): Boolean = !isSpacingEnabled()
    fun useAnimationTextSize(): Boolean = !isScaleEnabled()
    fun useAnimationFont(): Boolean = false
    fun useAnimationAlignment(): Boolean = false
}
