/*
 * Calls removeSynchronizer for the new text layer id and returns its string.
 */
package com.calnonex.component.staticedit

internal fun StaticEditor.UpdateTriggerJobCoroutine(
    newTextLayerId: String,
): String {
    return removeSynchronizer(newTextLayerId)
}
