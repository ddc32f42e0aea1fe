package com.calnonex.component.staticedit

private fun StaticEditor.UpdateTriggerJobCoroutine(
    newTextLayerId: String,
): String {
    // Returns whatever string removeSynchronizer gives for this layer id, unchanged.
    return removeSynchronizer(newTextLayerId)
}
