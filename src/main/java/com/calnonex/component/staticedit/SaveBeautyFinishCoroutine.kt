/*
 * Recycles the beauty bitmap first, so the optional finish callback runs only after the bitmap has
 * been released.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.utils.BitmapUtil

internal class SaveBeautyFinishCoroutine(
    private val beautyBitmap: Bitmap,
    private val finishBlock: (() -> Unit)?
) {
    fun run() {
        BitmapUtil.recycleBitmaps(beautyBitmap)
        finishBlock?.invoke()
    }
}
