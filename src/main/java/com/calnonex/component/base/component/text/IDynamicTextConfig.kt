package com.calnonex.component.base.component.text

import android.content.Context
import android.graphics.PointF

/** A dynamic-text layer: its text, style, logo and place in the template. */
interface IDynamicTextConfig {
    var context: Context?
    var rootPath: String
    var isDecryt: Boolean
    var layerId: String?
    var type: String?
    var text: String?
    var textFont: String?
    var textFontPath: String?
    var textSize: Float
    var engineTextSize: Float
    var textColor: String?
    var textAlignment: Int
    var textLineSpacing: Float
    var textLetterSpacing: Float
    var textRotation: Float
    var textPaintStyle: Int
    var textGroupIndex: String
    var effectPath: String?
    var effectName: String?
    var logoPath: String?
    var logoEnginePath: String?
    var logoJsonPath: String?
    var logoGroupIndex: String
    var logoLocation: LogoDirectionEnum
    var logoScale: Float
    var centerPointF: PointF?
    var boxSize: Float
    var startTime: Long
    var duration: Long
    var viewWith: Int
    var viewHeight: Int
    var parentWidth: Int
    var parentHeight: Int
}

/** Where a text layer's logo sits beside the text. */
enum class LogoDirectionEnum(val location: Int) { LEFT(0), RIGHT(1), TOP(2), BOTTOM(3) }

/** Style and render settings that the text component applies to every text it creates. */
class TextStyleParam(var textSize: Float = 0f, var textColor: String? = null, var textFont: String? = null)

class TextRenderParam(var width: Int = 0, var height: Int = 0, var frameTime: Long = 0)

/** A text view that a template's canvas shows. */
interface DynamicTextItem {
    fun getConfig(): IDynamicTextConfig?
}

/** Typed aliases the editors use for the text layers of a template. */
class TextLayerData(val layerId: String, val config: IDynamicTextConfig?)

class AeTextLayerData(val layerId: String, val text: String?)

/** An After-Effects text layer view. */
interface AeTextView {
    fun setText(text: String)
}

/** Tells the text view's owner that its border moved. */
interface DynamicTextCallback {
    fun onBorderRectChanged(rect: android.graphics.RectF)
}
