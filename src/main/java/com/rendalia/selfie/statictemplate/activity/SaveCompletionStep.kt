/*
 * Ends a save by hiding progress and marking the animation done. It deletes the file if the save
 * was cancelled; otherwise, at full progress, it starts the exit animation or defers it while
 * paused.
 */
package com.rendalia.selfie.statictemplate.activity

internal fun finishDispersionSave(activity: StEffectEditorActivity) {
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
