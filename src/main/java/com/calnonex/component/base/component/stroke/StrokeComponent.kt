package com.calnonex.component.base.component.stroke

import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.component.effect.layer.StrokeLayerParam

/** Draws an outline stroke around a cut-out layer. */
interface StrokeComponent {
    fun editStroke(strokeEditParam: StrokeLayerParam, finishBlock: (Bitmap) -> Unit)
    fun generateStrokeBitmap(maskBitmap: Bitmap, context: Context, rootPath: String, outlinePath: String, finishBlock: (Bitmap?) -> Unit )
}

/** Stroke styles of a layer, with the code a stroke result is saved under. */
enum class StrokeType(val value: Int) { NONE(0), DEFAULT(1), S01(2), S02(3), S03(4) }

/** A stroke's settings as saved with the layer. */
data class StrokeResultInfo(
    var strokeType: Int? = null,
    var isColorChanged: Boolean = false,
    var strokeRes: String? = null,
    var strokeOutLine: String? = null,
    var rootPath: String? = null,
    var strokeWidth: Float? = null,
    var strokeScale: Float? = null,
    var strokeOutWith: Float? = null,
    var strokeResIndex: Int? = null
)
