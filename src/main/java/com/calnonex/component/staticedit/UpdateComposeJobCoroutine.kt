/*
 * Suspends until the trigger job yields a path, then updates the layer path with it.
 */
package com.calnonex.component.staticedit

import kotlinx.coroutines.Deferred

internal suspend fun StaticEditor.UpdateComposeJobCoroutine(updateTriggerJob: Deferred<String>, relativePath: String) {
    updateTriggerJob.await().let { updateLayerPath(it, relativePath) }
}
