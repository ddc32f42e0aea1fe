/*
 * Callback with no arguments that always sends a successful ActionResult, built from the stored
 * action and cloud result, to checkAutoActionsWithResult.
 */
package com.calnonex.component.staticedit.extension

import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponentImpl

class SkyFilterResultCallback(
    private val editComponent: StaticEditComponentImpl,
    private val cellView: IStaticCellView,
    private val actions: ArrayList<IAction>,
    private val action: IAction,
    private val result: CloudResult?,
) : () -> Unit {
    /**
     * No task uid is compared here, so a call made after the layer's task changed still reports
     * success.
     */
    override fun invoke() {
        checkAutoActionsWithResult(
            editComponent, cellView, actions,
            ActionResult(true, action, result)
        )
    }
}
