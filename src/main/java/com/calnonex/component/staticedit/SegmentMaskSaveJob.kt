/*
 * Returns saveMaskBitmap's path for the mask bitmap, which may be null.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap

internal fun StaticEditSegmentor.runSegmentMaskSave(
    maskBitmap: Bitmap
): String? {
    return maskBitmap.saveMaskBitmap()
}
