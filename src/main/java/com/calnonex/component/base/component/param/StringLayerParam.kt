/*
 * Carries a single text value for a layer, empty by default.
 */
package com.calnonex.component.base.component.param

import android.content.Context
import android.graphics.Bitmap

class StringLayerParam(
    val inputBitmap: Bitmap,
    val context: Context,
    val tag: String?,
    val layerId: String
) {
    var text: String = ""
}
