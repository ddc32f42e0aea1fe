/*
 * Receives a task uid and reports the stored action as succeeded, via checkAutoActionsWithResult
 * with ActionResult(true, action), but only while that uid equals the one the edit component holds
 * for the cell view's layer.
 */
package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponentImpl

class FilterTaskUidCallback(private val editComponent: StaticEditComponentImpl,
                            private val cellView: IStaticCellView,
                            private val actions: ArrayList<IAction>,
                            private val action: IAction) :
    (String?) -> Unit {
    override fun invoke(taskUid: String?) {
        // A uid that differs from the layer's current one is dropped silently; a null uid passes
        // only when getTaskUid also returns null.
        if (editComponent.getTaskUid(cellView.getLayerId()) != taskUid) {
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
