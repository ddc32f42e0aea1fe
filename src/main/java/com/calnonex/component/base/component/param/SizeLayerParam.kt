/*
 * Size settings for a layer. The size starts from BaseConfig.defaultSize and the level starts at
 * KSizeLevel.NONE, so both are read before any caller edits.
 */
package com.calnonex.component.base.component.param

import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.BaseConfig
import com.calnonex.component.base.component.segment.KSizeLevel

class SizeLayerParam(
    val inputBitmap: Bitmap,
    val context: Context,
    val tag: String?,
    val layerId: String
) {
    var size: Int = BaseConfig.defaultSize

    var kSizeLevel: KSizeLevel = KSizeLevel.NONE
}
