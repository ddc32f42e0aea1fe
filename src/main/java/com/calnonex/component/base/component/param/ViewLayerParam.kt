/*
 * View-backed layer settings. Note that visible defaults to true while alpha defaults to 0f.
 */
package com.calnonex.component.base.component.param

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup

class ViewLayerParam(
    val inputBitmap: Bitmap,
    val context: Context,
    val tag: String?,
    val layerId: String
) {
    var viewBitmap: Bitmap? = null

    var name: String = ""

    var container: ViewGroup? = null

    var visible: Boolean = true

    var alpha: Float = 0f
}
