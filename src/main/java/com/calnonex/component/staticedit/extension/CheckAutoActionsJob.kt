/*
 * Runs as a suspend lambda that calls processEffectByLayerId on the edit component with the cell
 * view's layer id and null, and does not use the coroutine scope.
 */
package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponentImpl
import kotlinx.coroutines.CoroutineScope

class CheckAutoActionsJob(private val editComponent: StaticEditComponentImpl, private val cellView: IStaticCellView) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        editComponent.processEffectByLayerId(cellView.getLayerId(), null)
    }
}
