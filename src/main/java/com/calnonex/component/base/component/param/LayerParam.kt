/*
 * Mutable text and font settings for one layer, built around its input bitmap.
 */
package com.calnonex.component.base.component.param

import android.content.Context
import android.graphics.Bitmap

class LayerParam(
    val inputBitmap: Bitmap,
    val context: Context,
    val tag: String?,
    val layerId: String
) {
    var text: String = ""

    var font: String = ""

    /**
     * Always empty, since a val cannot be reassigned.
     */
    val label: String = ""

    var enabled: Boolean = false
}
