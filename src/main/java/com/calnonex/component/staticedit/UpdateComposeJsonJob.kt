/*
 * Removes the compose entry identified by animIndex through the editor.
 */
package com.calnonex.component.staticedit

/**
 * 删除Compose任务
 */
internal suspend fun updateComposeJsonJob(editor: StaticEditor, animIndex: String) {
    editor.removeComposeLayer(animIndex)
}
