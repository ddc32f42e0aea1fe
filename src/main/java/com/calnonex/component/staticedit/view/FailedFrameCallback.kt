/*
 * Handles a failed video decode by loading firstPath directly as a bitmap and saving it to
 * framePath. It then launches a coroutine in the view's scope that applies the frame on the main
 * thread.
 */
package com.calnonex.component.staticedit.view

import com.cydelor.common.utils.LogUtil
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.staticedit.BitmapLoader
import com.calnonex.component.base.utils.BitmapRecycler
import java.io.IOException
import kotlinx.coroutines.launch

internal fun StaticModelRootView.onFailedFrame(
    firstPath: String,
    framePath: String,
    cellViewElement: IStaticElement,
    cellView: StaticModelCellView,
    time: Long?,
    error: Throwable?,
) {
    LogUtil.d(StaticModelRootView.TAG, "mediacodec fail")
    try {
        val oBitmap = BitmapLoader.loadBitmap(context, firstPath)
        if (oBitmap != null) {
            BitmapRecycler.saveBitmap(oBitmap, framePath)
            oBitmap.recycle()
        }
        // Launched even when the load returned null, in which case nothing is written to framePath
        // before the cell is pointed at it.
        scope.launch {
            withMainFailedLayerFrame(cellViewElement, framePath, cellView)
        }
    } catch (e1: IOException) {
        e1.printStackTrace()
    }
}
