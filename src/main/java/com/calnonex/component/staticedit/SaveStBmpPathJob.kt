package com.calnonex.component.staticedit

import android.graphics.Bitmap

internal fun saveStBmpPathJob(
    editInterface: STEditInterface,
    stBmp: Bitmap,
    path:String,
): String{
    // Returns whatever saveBitmapToPath returns for path.
    return editInterface.saveBitmapToPath(stBmp,path)
}
