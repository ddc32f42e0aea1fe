/*
 * Forwards a VideoSegment ActionResult unchanged into checkAutoActionsWithResult, but only when
 * the task uid matches the current uid of the layer id it is given.
 */
package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponentImpl

class VideoSegmentCallback(private val editComponent: StaticEditComponentImpl, private val cellView: IStaticCellView, private val actions: ArrayList<IAction>) : (String, ActionResult, String?) -> Unit {
    override fun invoke(layerId: String, actionResult: ActionResult, taskUid: String?) {
        // The uid is looked up by the layerId argument rather than the cell view's layer, so each
        // result is checked against the uid of the layer it names.
        if (editComponent.getTaskUid(layerId)!= taskUid) {
            return
        }
        checkAutoActionsWithResult(editComponent, cellView, actions, actionResult)
    }
}
