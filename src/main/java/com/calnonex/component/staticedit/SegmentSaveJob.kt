/*
 * Returns saveMaskOrg's result when needIOSave is true, and otherwise an empty string.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap

internal fun StaticEditSegmentor.runSegmentSave(
    needIOSave: Boolean,
    segmentBitmap: Bitmap
): String {
    return if (needIOSave) segmentBitmap.saveMaskOrg("") else ""
}
