/*
 * Passes the collected text layer list to the finish callback as the same concurrent list
 * instance.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.staticedit.bean.Layer
import java.util.concurrent.CopyOnWriteArrayList

private fun LayerCollectCoroutine(finishBlock: (List<Layer>) -> Unit, textLayerList: CopyOnWriteArrayList<Layer>) {
    finishBlock(textLayerList)
}
