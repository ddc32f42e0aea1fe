/*
 * Saves the result bitmap to stResultPath, records that path as editParam.sharpnessKey, logs it,
 * and then calls finishBlock on the main dispatcher.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.component.effect.layer.LayerProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveStResultCoroutine(
    editInterface: STEditInterface,
    stResultPath: String,
    stBmp: Bitmap,
    editParam: LayerProperties,
    sourceBmp: Bitmap,
    finishBlock: () -> Unit
) {
    editInterface.saveStBitmap(stResultPath, stBmp)
    editParam.sharpnessKey = stResultPath
    Logger.d("edit_param", "current $sourceBmp`s last stResultPath:${stResultPath}")
    // finishBlock runs on the main thread whatever the caller's dispatcher is, and this function
    // suspends until it returns.
    withContext(Dispatchers.Main){
        finishBlock()
    }
}
