package com.calnonex.component.staticedit

import android.graphics.Bitmap

internal fun saveStBmpPathJob(
    editInterface: STEditInterface,
    stBmp: Bitmap,
    path:String,
): String{
    // Returns whatever saveBitmap returns for path.
    return editInterface.saveBitmap(path, stBmp)
}
