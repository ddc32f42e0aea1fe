/*
 * Removes a layer's synchronizer and returns the string that is later used as the compose index.
 */
package com.calnonex.component.staticedit

/**
 * 删除Trigger任务
 */
internal suspend fun updateTriggerJsonJob(editor: StaticEditor, layerId: String): String {
    return editor.removeSynchronizer(layerId)
}
