/*
 * Carries a source bitmap, a context and the layer identity to EffectProcessor.processView, whose
 * callback may return a null bitmap.
 */
package com.calnonex.component.base.component.effect.layer

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup

class ViewLayerParam(
    val inputBitmap: Bitmap,
    val context: Context,
    val name: String?,
    val layerId: String
) {
    var previewBitmap: Bitmap? = null
    /**
     * opacity starts at 0 and visible at true, while previewBitmap and container start null.
     */
    var opacity: Float = 0f
    var viewId: String = ""
    var container: ViewGroup? = null
    var visible: Boolean = true
}
