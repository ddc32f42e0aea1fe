/*
 * Writes a second valid p2 bitmap to a timestamped PNG under prePath and stores the file path in
 * the edit param's validP21Path.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.cydelor.common.utils.Logger
import com.calnonex.component.staticedit.StaticEditComponentImpl
import com.calnonex.component.staticedit.param.LayerEditParam

internal fun StaticEditComponentImpl.thumbValidP21Save(
    layerId: String?,
    prePath: String,
    newBmp: Bitmap,
    editParam: LayerEditParam,
) {
    Logger.d("edit_param", "save $layerId valid_p2_1 isFromMyStory?=${configOrNull?.isFromMyStory()}")
    // The name uses the current time in milliseconds, so saves get distinct names unless two land
    // in the same millisecond.
    val p2Path = prePath + "thumb_valid_p2_1_${System.currentTimeMillis()}.png"
    saveBitmap(newBmp, p2Path)
    editParam.validP21Path = p2Path
}
