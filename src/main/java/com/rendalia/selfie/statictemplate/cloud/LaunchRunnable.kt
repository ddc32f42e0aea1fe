/*
 * Launches the activity's target screen when run, passing the given effect with the activity's
 * source, style, key and template values as extras, then notifies the activity.
 */
package com.rendalia.selfie.statictemplate.cloud

import android.content.Intent

class LaunchRunnable(private val activity: CloudProcessingActivity, private val effect:String) : Runnable {

    override fun run() {
        // A null processing object does not stop the launch; only a true close flag does.
        if (activity.getProcessing()?.getCloseIsClick() == true) return

        if (activity.isDestroyed || activity.isFinishing) return

        val intent = Intent(activity, activity.getTargetClass())
        intent.putExtra("source", activity.getSource())
        intent.putExtra("effect", effect)
        intent.putExtra("style", activity.getStyle())
        intent.putExtra("key_id", activity.getKeyId())
        intent.putExtra("free_template", activity.getFreeTemplate())
        intent.putExtra("key_lock", activity.getKeyLock())
        activity.startActivity(intent)
        activity.onNextPageLaunched()
    }
}
