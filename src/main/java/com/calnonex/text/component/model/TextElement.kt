/*
 * Holds every setting of one dynamic text as mutable properties with defaults, so a config can be
 * built by naming only the fields that matter, as TextWidget.createDynamicText does for a layout
 * layer. The defaults are centre alignment, "fill" as the second-time type, text group "1", logo
 * group "2", logo scale 1, needDecrypt true, and zero for sizes, times and parent dimensions. Use
 * clone to get a copy whose mutable parts are independent.
 */
package com.calnonex.text.component.model

import android.graphics.PointF
import com.calnonex.component.base.component.static_edit.IStaticConstraint
import com.calnonex.component.base.component.text.IDynamicTextConfig

/** A dynamic text as its view exports it, and as a template or a saved story gives it back. */
data class TextElement(
    override var effectPath: String? = null,
    override var effectName: String? = null,
    override var text: String? = null,
    override var textFont: String? = null,
    override var textAlignment: String = "center",
    override var textSize: Float = 0f,
    override var textLineSpacing: Float = 0f,
    override var textLetterSpacing: Float = 0f,
    override var textColor: String? = null,
    override var texture: String? = null,
    override var secondTimeType: String = "fill",
    override var secondTime: Float = 0f,
    override var effectLogoGroupIndex: String? = null,
    override var secondFadeOutTime: Float = 0f,
    override var thirdFadeInTime: Float = 0f,
    override var fadeTime: Float = 0f,
    override var textRotation: Float = 0f,
    override var parentWidth: Int = 0,
    override var parentHeight: Int = 0,
    override var textWidth: Int = 0,
    override var textMatrixValue: FloatArray? = null,
    override var startTime: Long = 0L,
    override var duration: Long = 0L,
    override var isFromEditor: Boolean = false,
    override var needDecrypt: Boolean = true,
    override var useEffectInfo: Boolean = false,
    override var type: String? = null,
    override var logoLocation: String? = null,
    override var logoPath: String? = null,
    override var logoScale: Float = 1f,
    override var layerId: String? = null,
    override var rootPath: String? = null,
    override var resPath: String? = null,
    override var constraints: IStaticConstraint? = null,
    override var logoJsonPath: String? = null,
    override var logoEnginePath: String? = null,
    override var centerPointF: PointF = PointF(0f, 0f),
    override var boxSize: PointF = PointF(0f, 0f),
    override var path: String = "",
    override var textFontPath: String = "",
    override var textGroupIndex: String = "1",
    override var logoGroupIndex: String = "2",
    override var engineTextSize: Float = 0f,
    override var isOldMyStory: Boolean = false,
    override var isNeedUpdateMediaInfo: Boolean = false,
    override var textPaintStyle: Int = 0,
    override var textShadowDx: Float = 0f,
    override var textShadowColor: String? = null
) : IDynamicTextConfig {
    // Data-class copy alone would share the matrix array and both PointF objects, which are
    // mutable, so moving the clone's centre or editing its matrix would change the original too;
    // here each is replaced by a new array or PointF with the same values. For example, a centre
    // of (120, 80) becomes a new PointF(120, 80). A null matrix stays null. Strings, numbers and
    // the constraints reference are carried over as they are.
    override fun clone(): IDynamicTextConfig =
        copy(textMatrixValue = textMatrixValue?.copyOf(), centerPointF = PointF(centerPointF.x, centerPointF.y),
            boxSize = PointF(boxSize.x, boxSize.y))
}
