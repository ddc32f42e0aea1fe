/*
 * Completes a split colors result. On a matching task uid it puts the returned bitmap on the cell
 * view as its P2 bitmap, reports the stored action as succeeded, and then recycles the source,
 * mask and returned bitmaps.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.BitmapUtil
import com.calnonex.component.staticedit.StaticEditComponentImpl

class SplitColorsWithoutUICallback(
    private val editComponent: StaticEditComponentImpl,
    private val cellView: IStaticCellView,
    private val actions: ArrayList<IAction>,
    private val action: IAction,
    private val sourceBitmap: Bitmap,
    private val maskBitmap: Bitmap
) : (Bitmap, String?) -> Unit {
    override fun invoke(splitColorsBitmap: Bitmap, taskUid: String?) {
        if(taskUid != editComponent.getTaskUid(cellView.getLayerId())) {
            return
        }
        // This is set before the success report, so checkAutoActionsWithResult runs with the new
        // bitmap already on the cell view.
        cellView.setP2Bitmap(splitColorsBitmap)
        checkAutoActionsWithResult(
            editComponent,
            cellView,
            actions,
            ActionResult(true, action)
        )
        // With a stale uid the method returns earlier, and none of these three bitmaps is
        // recycled.
        BitmapUtil.recycleBitmaps(sourceBitmap, maskBitmap, splitColorsBitmap)
    }
}
