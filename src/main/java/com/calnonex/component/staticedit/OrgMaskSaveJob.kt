/*
 * Returns the path string that getMaskOrgPath produces for the original mask bitmap.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap

internal fun StaticEditSegmentor.runOrgMaskSave(orgMaskBitmap: Bitmap): String {
    return getMaskOrgPath(orgMaskBitmap)
}
