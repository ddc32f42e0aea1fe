/*
 * Last step of a bokeh run. Given a task uid, it sends a successful ActionResult to
 * checkAutoActionsWithResult, built from the stored action and cloud result, but only while that
 * uid still matches the cell layer's current uid.
 */
package com.calnonex.component.staticedit.extension

import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponentImpl

class BokehCompletionCallback(
    private val editComponent: StaticEditComponentImpl,
    private val cellView: IStaticCellView,
    private val actions: ArrayList<IAction>,
    private val action: IAction,
    private val result: CloudResult?,
): (String?) -> Unit {
    override fun invoke(taskUid: String?) {
        if (editComponent.getTaskUid(cellView.getLayerId()) == taskUid) {
            checkAutoActionsWithResult(editComponent, cellView, actions, ActionResult(true, action, result))
        }
    }
}
