/*
 * Saves a mask bitmap to the path built from it, but only when no file exists there yet.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.staticedit.StaticEditComponentImpl
import java.io.File

internal fun StaticEditComponentImpl.maskBitmapSave(maskBmp: Bitmap?) {
    val maskPath = buildMaskThumbPath(maskBmp!!)
    if (!File(maskPath).exists()) {
        this.saveBitmap(bitmap = maskBmp, path = maskPath)
    }
}
