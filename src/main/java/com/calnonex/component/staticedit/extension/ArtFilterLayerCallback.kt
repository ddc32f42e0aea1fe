/*
 * Callback for a finished layer action. It takes the current task uid for the reported layer id
 * and hands the result to checkAutoActionsWithResult only when that uid equals the reported one.
 */
package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponentImpl

class ArtFilterLayerCallback(
    private val editComponent: StaticEditComponentImpl,
    private val cellView: IStaticCellView,
    private val actions: ArrayList<IAction>,
) : (String, ActionResult, String?) -> Unit {
    override fun invoke(layerId: String, actionResult: ActionResult, taskUid: String?) {
        val newTaskUid = editComponent.getTaskUid(layerId)

        // Kotlin == counts two nulls as equal, so a null reported uid still passes when the layer
        // has no uid either.
        if (newTaskUid == taskUid) {
            checkAutoActionsWithResult(editComponent, cellView, actions, actionResult)
        }
    }
}
