/*
 * Handles a split colors bitmap result. After the task uid check, a null first bitmap ends the
 * stored action as failed. Otherwise that bitmap and the source bitmap held since construction go
 * to handleSplitColorsWithoutUI.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponentImpl
import com.lanrovo.compoent.cloudalgo.common.CloudResult

class SplitColorsCallback(private val editComponent: StaticEditComponentImpl,
                          private val cellView: IStaticCellView,
                          private val actions: ArrayList<IAction>,
                          private val action: IAction,
                          private val sourceBitmap: Bitmap) :
    (Bitmap?,Bitmap?,String?,CloudResult?) -> Unit {
    override fun invoke(bitmap: Bitmap?, b2: Bitmap?, taskUid: String?, cr: CloudResult?) {
        // A differing uid, including null unless getTaskUid also returns null, drops the result
        // before any bitmap is examined.
        if(taskUid != editComponent.getTaskUid(cellView.getLayerId())) {
            return
        }
        if(bitmap == null) {
            checkAutoActionsWithResult(editComponent, cellView, actions, ActionResult(false, action))
        } else {
            // b2 and cr are not used on either branch.
            handleSplitColorsWithoutUI(editComponent, cellView, actions, action, sourceBitmap, bitmap)
        }
    }
}
