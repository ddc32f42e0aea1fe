package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.staticedit.bean.Layer

internal suspend fun addDyTextLayerCoroutine(
    staticEditor: StaticEditor,
    layer: Layer?,
    newTextLayerId: String,
    config: IStaticEditConfig,
    dyConfig: IDynamicTextConfig,
    block: () -> Unit
) {
    // With a null layer no view is added, yet block still runs.
    layer?.apply {
        // 给当前 layer 设置新的 id
        id = newTextLayerId
        // The id is changed before the view is added, so the view is created under the new id.
        staticEditor.addLayerView(
            this@apply, config.rootPath, dyConfig
        )
    }
    block.invoke()
}
