package com.calnonex.component.base.component.text

import android.graphics.PointF
import com.calnonex.component.base.component.static_edit.IStaticConstraint
import com.calnonex.component.base.component.static_edit.icellview.ILayer

/**
 * A dynamic-text layer: its text and style, effect and fade times, logo, and where it sits in the
 * template. TextElement is what a text view exports.
 */
interface IDynamicTextConfig {
    var effectPath: String?
    var effectName: String?
    var text: String?
    var textFont: String?
    var textAlignment: String
    var textSize: Float
    var textLineSpacing: Float
    var textLetterSpacing: Float
    var textColor: String?
    var texture: String?
    var secondTimeType: String
    var secondTime: Float
    var effectLogoGroupIndex: String?
    var secondFadeOutTime: Float
    var thirdFadeInTime: Float
    var fadeTime: Float
    var textRotation: Float
    var parentWidth: Int
    var parentHeight: Int
    var textWidth: Int
    var textMatrixValue: FloatArray?
    var startTime: Long
    var duration: Long
    var isFromEditor: Boolean
    var needDecrypt: Boolean
    var useEffectInfo: Boolean
    var type: String?
    var logoLocation: String?
    var logoPath: String?
    var logoScale: Float
    var layerId: String?
    var rootPath: String?
    var resPath: String?
    var constraints: IStaticConstraint?
    var logoJsonPath: String?
    var logoEnginePath: String?
    var centerPointF: PointF
    var boxSize: PointF
    var path: String
    var textFontPath: String
    var textGroupIndex: String
    var logoGroupIndex: String
    var engineTextSize: Float
    var isOldMyStory: Boolean
    var isNeedUpdateMediaInfo: Boolean
    var textPaintStyle: Int
    var textShadowDx: Float
    var textShadowColor: String?

    fun clone(): IDynamicTextConfig
}

/** Where a text layer's logo sits beside the text. */
enum class LogoDirectionEnum(val location: String) { LEFT("left"), RIGHT("right"), TOP("top"), BOTTOM("bottom") }

/** Typed aliases the editors use for the text layers of a template. */
class TextLayerData(val layerId: String, val config: IDynamicTextConfig?)

class AeTextLayerData(val layerId: String, val text: String?)

/** An After-Effects text layer view. */
interface AeTextView {
    val aeTextLayer: ILayer?
    fun setText(text: String)
}

