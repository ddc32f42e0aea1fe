package com.calnonex.component.base.component.stroke

import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.component.effect.layer.StrokeLayerParam

/** Draws an outline stroke around a cut-out layer. */
interface StrokeComponent {
    fun editStroke(strokeEditParam: StrokeLayerParam, finishBlock: (Bitmap) -> Unit)
    fun buildOutline(maskBitmap: Bitmap, context: Context, rootPath: String, outlinePath: String, finishBlock: (Bitmap?) -> Unit )
}

/** Stroke styles of a layer. */
enum class StrokeType { NONE, DEFAULT, S01, S02, S03 }

/** A stroke's settings as saved with the layer. */
data class StrokeResultInfo(
    var strokeType: StrokeType = StrokeType.NONE,
    var strokeRes: String? = null,
    var strokeOutLine: String? = null,
    var rootPath: String? = null,
    var strokeWidth: Float = 0f,
    var strokeScale: Float = 1f,
    var strokeOutWith: Float = 0f,
    var strokeResIndex: Int = 0
)
