/*
 * Works as a callback that receives text layers and, on the main dispatcher, appends them to the
 * current layout's layers. It then rebinds the model root view with the story config, layout,
 * ComposeBean, text params and the config's delete flag, and reports onEditComplete. The work is
 * launched asynchronously, so invoke returns before any of this runs.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.ComposeBean
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.staticedit.bean.Layer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class InitConditionTextLayers(private val component: StaticEditComponentImpl, private val staticEditConfig: IStoryConfig,
                                       private val composeBean: ComposeBean, private val config: IStaticEditConfig) :
    (List<Layer>) -> Unit {

    override fun invoke(textLayerList: List<Layer>) {
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                // The layers are appended before bindEditData so that the binding sees them.
                component.getCurrentLayout()?.layers?.addAll(textLayerList)
                val textParamMap = component.getEditParam().getTextParamMap()
                component.getModelRootView()?.bindEditData(
                    staticEditConfig, component.getCurrentLayout(),
                    composeBean, textParamMap, config.canDel
                )
                component.getCallback()?.onEditComplete()
            }
        }
    }

}
