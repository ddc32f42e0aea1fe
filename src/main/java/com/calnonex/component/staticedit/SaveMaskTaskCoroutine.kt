/*
 * Suspending wrapper that returns the path from saveMaskBitmap, which may be null.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap

suspend fun saveMaskTaskCoroutine(
    segmentor: StaticEditSegmentor,
    maskBitmap: Bitmap
): String? {
    return segmentor.saveMaskBitmap(maskBitmap)
}
