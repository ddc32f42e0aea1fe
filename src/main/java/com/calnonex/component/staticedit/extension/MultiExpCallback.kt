/*
 * Handles a MultiExp result keyed by id: when the task uid still matches the layer's current one,
 * it logs and forwards the given ActionResult unchanged into checkAutoActionsWithResult.
 */
package com.calnonex.component.staticedit.extension

import com.cydelor.common.utils.Logger
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponentImpl

class MultiExpCallback(private val editComponent: StaticEditComponentImpl, private val cellView: IStaticCellView, private val actions: ArrayList<IAction>) : (String, ActionResult, String?) -> Unit{
    override fun invoke(id: String, actionResult: ActionResult, taskUid: String?) {
        // The id argument is not used, since the layer comes from the cell view; a mismatched uid,
        // including null unless getTaskUid is also null, ends the call before the log line.
        if (taskUid != editComponent.getTaskUid(cellView.getLayerId())) {
            return
        }
        Logger.log("edit_param", "finish handle MultiexpWithoutUI")
        checkAutoActionsWithResult(editComponent, cellView, actions, actionResult)
    }
}
