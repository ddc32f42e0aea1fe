/*
 * Deletes a text layer in stages: trigger entry first, then layout and compose entries, then its
 * folder, then a callback on the main thread.
 */
package com.calnonex.component.staticedit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * 删除文字图层方法体
 * @receiver CoroutineScope
 * @param editor StaticEditor
 * @param relativePath String?
 * @param layerId String
 * @param finishBlock Function1<Boolean, Unit>
 */
internal suspend fun CoroutineScope.deleteDyTextAsync(
    editor: StaticEditor,
    relativePath: String?,
    layerId: String,
    finishBlock: (Boolean) -> Unit
) {
    // This is awaited at once, so trigger removal finishes first, and its returned string becomes
    // the compose job's argument.
    val triggerJsonDeferred = async {
        updateTriggerJsonJob(editor, layerId)
    }.await()
    val layoutDeferred = async {
        updateLayoutJsonJob(editor, layerId)
    }
    val composeDeferred = async {
        updateComposeJsonJob(editor, triggerJsonDeferred)
    }
    layoutDeferred.await()
    composeDeferred.await()
    // Folder removal waits for both jobs to finish and is skipped for a null or empty path.
    if (!relativePath.isNullOrEmpty()) editor.removeLayerFolder(relativePath)
    withContext(Dispatchers.Main) {
        deleteDyTextFinishJob(finishBlock)
    }
}
