/*
 * Ends a multi-explore save with the same steps as finishDispersionSave: hide progress and mark
 * the animation done. It then cleans up if cancelled or, at full progress, exits or defers the
 * exit while paused.
 */
package com.rendalia.selfie.statictemplate.activity

internal fun finishMultiExploreSave(activity: StEffectEditorActivity) {
    activity.hideMvProgressStatic()
    activity.setAnimationDone(true)
    when {
        activity.isCancelled() ->
            activity.cleanupSaveFile()
        activity.getProgress() == activity.getMaxProgress() ->
            if (activity.isPaused()) activity.setPendingAnimation(true)
            else activity.startExitAnimation()
    }
}
