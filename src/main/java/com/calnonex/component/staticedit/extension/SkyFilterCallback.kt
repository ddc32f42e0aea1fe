/*
 * Handles a SkyFilter result by reporting the stored action as succeeded through
 * checkAutoActionsWithResult, but only when the task uid matches the layer's current uid.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponentImpl

class SkyFilterCallback(private val editComponent: StaticEditComponentImpl,
                        private val cellView: IStaticCellView,
                        private val actions: ArrayList<IAction>,
                        private val action: IAction) :
    (Bitmap?, Bitmap?,IAction,String?) -> Unit {
    override fun invoke(bitmap: Bitmap?,
                        b2: Bitmap?, ac:IAction, taskUid: String?) {
        // Neither bitmap nor ac is inspected: success is reported even when both bitmaps are null,
        // and the ActionResult uses the action given at construction, not ac.
        if (taskUid != editComponent.getTaskUid(cellView.getLayerId())) {
            return
        }
        checkAutoActionsWithResult(
            editComponent,
            cellView,
            actions,
            ActionResult(true, action)
        )
    }
}
