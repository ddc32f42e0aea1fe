/*
 * Writes a mask bitmap to a path via editInterface.saveBitmap.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap

internal fun saveMaskBmpJob(
    editInterface: STEditInterface,
    stMaskBmp: Bitmap?,
    combinationMaskPath:String,
): String{
    // A null stMaskBmp throws NullPointerException here.
    return editInterface.saveBitmap(combinationMaskPath, stMaskBmp!!)
}
