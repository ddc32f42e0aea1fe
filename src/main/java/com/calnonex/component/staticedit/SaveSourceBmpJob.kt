/*
 * Writes a source bitmap to a path via editInterface.saveBitmap.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap

internal fun saveSourceBmpJob(
    editInterface: STEditInterface,
    stSourceBmp: Bitmap?,
    combinationSourcePath:String,
): String{

    // A null stSourceBmp throws NullPointerException here.
    return editInterface.saveBitmap(combinationSourcePath, stSourceBmp!!)
}
