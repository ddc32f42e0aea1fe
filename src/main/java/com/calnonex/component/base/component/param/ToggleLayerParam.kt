/*
 * Layer input holding one switch, which is on (true) by default.
 */
package com.calnonex.component.base.component.param

import android.content.Context
import android.graphics.Bitmap

class ToggleLayerParam(
    val inputBitmap: Bitmap,
    val context: Context,
    val tag: String?,
    val layerId: String
) {
    var toggled: Boolean = true
}
