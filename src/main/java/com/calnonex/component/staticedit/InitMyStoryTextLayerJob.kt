/*
 * Prepares MyStory text layers by passing the compose data, config and layout to the editor's text
 * layer removal.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.ComposeBean
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.staticedit.bean.Layer
import com.calnonex.component.staticedit.bean.Layout

/**
 * 初始化MyStory文字图层任务
 */
internal suspend fun initMyStoryTextLayerJob(
    editor: StaticEditor,
    composeBean: ComposeBean?,
    config: IStaticEditConfig,
    layoutBean: Layout?,
    textLayoutLayers: List<Layer>
) {
    // The nullable compose and layout beans are passed through unchecked.
    editor.removeTextLayers(composeBean, config, layoutBean, textLayoutLayers)
}
