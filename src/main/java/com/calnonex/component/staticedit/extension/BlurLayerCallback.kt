/*
 * Callback for a finished blur layer action. It passes the result to checkAutoActionsWithResult
 * only when the reported task uid equals the component's current uid for the cell's layer.
 */
package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponentImpl

class BlurLayerCallback(
    private val editComponent: StaticEditComponentImpl,
    private val cellView: IStaticCellView,
    private val actions: ArrayList<IAction>,
) : (String, ActionResult, String?) -> Unit {
    override fun invoke(layerId: String, actionResult: ActionResult, taskUid: String?) {
        // The layerId argument is ignored: the uid is looked up by the cell view's own layer id.
        if (editComponent.getTaskUid(cellView.getLayerId()) == taskUid) {
            checkAutoActionsWithResult(editComponent, cellView, actions, actionResult)
        }
    }
}
