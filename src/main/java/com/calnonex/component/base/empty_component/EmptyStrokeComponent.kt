/*
 * A StrokeComponent with no fields. Its two operations take stroke input, a layer parameter or a
 * mask bitmap with paths, together with a callback meant to receive the resulting Bitmap.
 */
package com.calnonex.component.base.empty_component

import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.component.effect.layer.StrokeLayerParam
import com.calnonex.component.base.component.stroke.StrokeComponent

class EmptyStrokeComponent : StrokeComponent {
    override fun editStroke(strokeEditParam: StrokeLayerParam, finishBlock: (Bitmap) -> Unit) {
        TODO("Not yet implemented")
    }
    /**
     * Unlike the callback of editStroke, finishBlock here is typed to accept a null Bitmap.
     */
    override fun generateStrokeBitmap(
        maskBitmap: Bitmap,
        context: Context,
        rootPath: String,
        outlinePath: String,
        finishBlock: (Bitmap?) -> Unit
    ) {
        TODO("Not yet implemented")
    }
}
