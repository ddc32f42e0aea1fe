/*
 * Carries an on/off flag with text and font for a layer's bitmap.
 */
package com.calnonex.component.base.component.param

import android.content.Context
import android.graphics.Bitmap

class FlagLayerParam(
    val inputBitmap: Bitmap,
    val context: Context,
    val tag: String?,
    val layerId: String
) {
    var flag: Boolean = false

    var text: String = ""

    var font: String = ""

}
