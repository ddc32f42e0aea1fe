/*
 * Chooses what happens to a MultiExp bitmap result. A stale task uid is ignored. A null first
 * bitmap reports the stored action as failed. A non-null one goes, with the source bitmap held
 * since construction, to handleMultiExpWithoutUI.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponentImpl

class MultiExpResultCallback(private val editComponent: StaticEditComponentImpl,
                             private val cellView: IStaticCellView,
                             private val actions: ArrayList<IAction>,
                             private val action: IAction,
                             private val sourceBitmap: Bitmap) :
    (Bitmap?, Bitmap?, String?, CloudResult?) -> Unit {
    override fun invoke(bitmap: Bitmap?,
                        b2: Bitmap?, taskUid: String?, cr: CloudResult?) {
        // Compared against the layer's current uid, so a result from a task that is no longer
        // current on that layer has no effect.
        if(taskUid != editComponent.getTaskUid(cellView.getLayerId())) {
            return
        }
        if(bitmap == null) {
            checkAutoActionsWithResult(editComponent, cellView, actions, ActionResult(false, action))
        }else {
            // Only the first bitmap decides the branch; b2 and cr are ignored.
            handleMultiExpWithoutUI(editComponent, cellView, actions, action, sourceBitmap, bitmap)
        }
    }
}
