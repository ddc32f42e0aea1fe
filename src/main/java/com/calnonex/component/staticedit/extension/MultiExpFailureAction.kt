/*
 * Runs as a suspend lambda that reports the stored action as failed, passing ActionResult(false,
 * action) to checkAutoActionsWithResult with the cell view and its action list.
 */
package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponentImpl
import kotlinx.coroutines.CoroutineScope

class MultiExpFailureAction(
    private val editComponent: StaticEditComponentImpl,
    private val cellView: IStaticCellView,
    private val actions: ArrayList<IAction>,
    private val action: IAction
) :
    suspend (CoroutineScope) -> Unit {
    /**
     * There is no task uid check here, so the failure is reported every time the job runs,
     * whatever task is current on the layer; the scope is unused.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        checkAutoActionsWithResult(
            editComponent,
            cellView,
            actions,
            ActionResult(false, action)
        )
    }
}
