/*
 * Passes a layer's result bitmap, action, path and action type to editInterface.saveStResult, then
 * runs the optional finishBlock.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.bean.STResultData

internal fun saveLayerCoroutine(
    editInterface: STEditInterface,
    layerId: String,
    stBmp: Bitmap,
    stName: IAction,
    stP2_1Path: String,
    actionType: ActionType,
    stResultParam: STResultData,
    finishBlock: (() -> Unit)?
) {
    editInterface.saveStResult(layerId, stBmp, stName, stP2_1Path, actionType, stResultParam)
    // finishBlock runs only after saveStResult returns normally, so an exception there skips it.
    finishBlock?.invoke()
}
