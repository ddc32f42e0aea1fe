/*
 * Saves the valid p2 bitmap as a PNG under prePath and records that path on the given edit param.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.cydelor.common.utils.Logger
import com.calnonex.component.staticedit.StaticEditComponentImpl
import com.calnonex.component.staticedit.param.LayerEditParam

internal fun StaticEditComponentImpl.thumbValidP2Save(
    layerId: String,
    prePath: String,
    p2: Bitmap?,
    editParam: LayerEditParam,
) {
    Logger.d("edit_param", "save $layerId valid_p2 isFromMyStory?=${configOrNull?.isFromMyStory()}")
    // The millisecond timestamp gives each save a fresh name, e.g. prePath +
    // thumb_valid_p2_<millis>.png.
    val p2Path = prePath + "thumb_valid_p2_${System.currentTimeMillis()}.png"
    if (p2 != null) {
        saveBitmap(p2, p2Path)
    }
    // Assigned whether or not a bitmap was written above.
    editParam.validP2Path = p2Path
}
