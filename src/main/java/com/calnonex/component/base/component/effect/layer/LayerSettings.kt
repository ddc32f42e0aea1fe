/*
 * Carries font, stroke, shadow, glow, mask, texture and blend settings, with the source bitmap and
 * layer identity, to EffectProcessor.processLayerSettings.
 */
package com.calnonex.component.base.component.effect.layer

import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.LayerInfo

class LayerSettings(
    val inputBitmap: Bitmap,
    val context: Context,
    val name: String?,
    val layerId: String
) {
    var fontFamily = ""
    var fontStyle = ""
    /**
     * Colors are strings here, unlike the Int stroke color in LayerProperties.
     */
    var fontColor = ""

    var fontWeight = ""
    var fontPath = ""
    var strokeColor = ""

    var bold = false
    var italic = false
    /**
     * underline defaults to true, while bold, italic, shadowEnabled and flipped default to false.
     */
    var underline = true
    var shadowColor = ""
    var shadowEnabled = false
    var glowColor = ""
    var glowPath = ""
    var outlinePath = ""
    /**
     * zOrder starts at LayerInfo.DEFAULT_SIZE, the same constant SegmentLayerParam uses for size.
     */
    var zOrder = LayerInfo.DEFAULT_SIZE
    var blendMode = ""
    var maskPath = ""
    var texturePath = ""

    var flipped = false
    var tag: String? = null
}
