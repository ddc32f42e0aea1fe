/*
 * Completes a layer action: style transforms finish at once, while other actions first save the
 * layer's result in a coroutine.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.extension.toActionType
import kotlinx.coroutines.launch

class LayerActionLambda(
    private val iAction: IAction,
    private val finishBlock: (() -> Unit)?,
    private val editComponent: StaticEditComponentImpl,
    private val layerId: String,
) : () -> Unit {
    override fun invoke() {
        if (iAction.toActionType() == ActionType.STYLE_TRANSFORM) {
            finishBlock?.invoke()
        } else {
            // With no cell view for the layer there is nothing to save, so the callback runs
            // directly.
            val cellView = editComponent.getCellViewViaLayerId(layerId)
            if (cellView != null) {
                // Launched on the component's scope, so invoke returns before the save finishes,
                // and the finish callback is handed to the save step.
                editComponent.coroutineScope.launch {
                    SaveSTResultCoroutine(finishBlock, editComponent, cellView).invoke(this)
                }
            } else {
                finishBlock?.invoke()
            }
        }
    }
}
