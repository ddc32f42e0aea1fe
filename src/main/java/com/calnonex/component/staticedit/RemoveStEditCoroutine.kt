/*
 * Loads the cell view's bitmap on the IO dispatcher and hands it to the view, then calls
 * keepBmpEdit for the layer and for the other image-type layers of its cell.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.utils.BitmapUtil
import com.calnonex.component.staticedit.view.StaticModelCellView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.RemoveStEditCoroutine(
    currentModelCellView: StaticModelCellView,
    component: StaticEditComponentImpl,
    layId : String
) {
    val bitmap = async(Dispatchers.IO){
        InputBitmapLoadJob(component, currentModelCellView)
    }.await()
    currentModelCellView.setP2Bitmap(bitmap)
    BitmapUtil.recycleBitmaps(
        bitmap
    )
    component.keepBmpEdit( layId)

    // With no matching cell view, keepBmpEdit runs only for the given layer id.
    val layCellView = component.getCellViewViaLayerId( layId) ?: return
    layCellView.imgTypeLayerViews?.forEach {
        if (it.layerId != layCellView.layerId) {
            component.keepBmpEdit( it.layerId)
        }
    }
}
