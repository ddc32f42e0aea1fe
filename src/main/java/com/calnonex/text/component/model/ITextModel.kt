package com.calnonex.text.component.model

/**
 * The style of a text effect that a text view and its effect share: the view either takes the
 * effect's values or writes its own into it.
 */
interface ITextModel {
    fun setTextContent(text: String)
    fun getTextFont(): String?
    fun setTextFont(font: String?)
    fun getTextSize(): Float
    fun setTextSize(size: Float)
    fun getTextLetterSpace(): Float
    fun setTextLetterSpace(space: Float)
    fun getTextLineSpace(): Float
    fun setTextLineSpace(space: Float)
    fun getTextColor(): String?
    fun setTextColor(color: String)
    fun getTextAlign(): String
    fun setTextAlign(align: String)
    fun getTextRotationProgress(): Float

    /** How the text stays on screen between its entry and exit: "fill" keeps it to the end. */
    fun getSecondTime(): String = "fill"
    fun getSecondFadeInSpeed(): Float = 0f
    fun getSecondTimeLength(): Float = 0f
    fun getLogoGroupIndex(): String? = null

    companion object {
        fun fromEffect(effect: TextEffect): ITextModel = EffectConfig.create(effect)
    }
}
