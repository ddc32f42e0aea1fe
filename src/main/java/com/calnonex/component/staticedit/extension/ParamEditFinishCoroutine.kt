/*
 * Counts down pending parameter edits and, once none remain, launches notifyFinishSave on the
 * component's coroutine scope.
 */
package com.calnonex.component.staticedit.extension

import com.cydelor.common.utils.Logger
import com.calnonex.component.staticedit.StaticEditComponentImpl
import kotlinx.coroutines.launch

internal fun StaticEditComponentImpl.paramEditFinish(layerId: String?) {
    sequenceIndex--
    Logger.d("edit_param", "layerId $layerId takeEffectForEdit finish count = $sequenceIndex")
    if (sequenceIndex <= 0) {
        coroutineScope.launch {
            this@paramEditFinish.notifyFinishSave()
        }
        // Resets the counter so that a count driven to -1 by an extra call starts again from 0.
        sequenceIndex = 0
    }
}
