/*
 * Removes the layer with layerId from the layout through the editor.
 */
package com.calnonex.component.staticedit

/**
 * 删除Layout任务
 */
internal suspend fun updateLayoutJsonJob(editor: StaticEditor, layerId: String) {
    editor.removeLayerFromLayoutFile(layerId)
}
