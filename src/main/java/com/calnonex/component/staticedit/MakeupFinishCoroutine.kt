/*
 * Calls the optional finish callback first, then recycles the makeup bitmap once that callback has
 * returned.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.utils.BitmapUtil

internal class MakeupFinishCoroutine(
    private val finishBlock: (() -> Unit)?,
    private val makeupBitmap: Bitmap
) {
    fun run() {
        finishBlock?.invoke()
        BitmapUtil.recycleBitmaps(makeupBitmap)
    }
}
