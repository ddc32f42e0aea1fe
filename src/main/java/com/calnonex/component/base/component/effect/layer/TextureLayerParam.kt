/*
 * Carries a source bitmap, a context and the layer identity to EffectProcessor.processTexture,
 * with a textureId that starts empty.
 */
package com.calnonex.component.base.component.effect.layer

import android.content.Context
import android.graphics.Bitmap

class TextureLayerParam(
    val inputBitmap: Bitmap,
    val context: Context,
    val name: String?,
    val layerId: String
) {
    var textureId = ""
}
