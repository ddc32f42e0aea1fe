/*
 * Starts automatic effect processing for a still-valid editor activity and hands the outcome to an
 * AutoProcessResultListener for the same activity.
 */
package com.rendalia.selfie.statictemplate.activity

import com.melnetor.util.ActivityUtil

internal class AutoProcessAction(
    private val activity: StEffectEditorActivity
) : () -> Unit {

    override fun invoke() {
        if (ActivityUtil.isInvalid(activity)) return

        StEffectEditorActivity.getStaticEditComponent(activity).autoProcessEffect(
            AutoProcessResultListener(activity)
        )
    }
}
