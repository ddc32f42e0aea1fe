/*
 * Handles the outcome of automatic effect processing for the editor activity, doing nothing on
 * failure or when the activity is invalid. Each success increments a counter kept on the activity.
 * The first success releases editing and segmentation resources, records which enabled layer is
 * shown as the front cell, and reapplies the stored ratio area to the fragment.
 */
package com.rendalia.selfie.statictemplate.activity

import com.melnetor.util.ActivityUtil
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.static_edit.CellTypeEnum

internal class AutoProcessResultListener(
    private val activity: StEffectEditorActivity
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        if (ActivityUtil.isInvalid(activity)) return

        if (success) {
            // The counter lives on the activity, so it persists across listener instances. Going
            // from 0 to 1 runs the setup below.
            StEffectEditorActivity.setAutoProcessCount(activity, StEffectEditorActivity.getAutoProcessCount(activity) + 1)
            // a second successful pass closes the editor
            if (StEffectEditorActivity.getAutoProcessCount(activity) > 1) {
                activity.finish()
                return
            }
            StEffectEditorActivity.getStaticEditComponent(activity).releaseEditParamP2_1()
            StEffectEditorActivity.getStaticEditComponent(activity).clearResForDefaultAction()
            ComponentFactory.getInstance().getSegmentComponent()?.release()
            val enabledLayers = StEffectEditorActivity.getStaticEditComponent(activity).enabledLayers
            // Each FRONT match overwrites the stored id, so if several layers qualify, the last
            // one in iteration order wins. A layer with no cell view yields a null viewType and is
            // skipped.
            for (layer in enabledLayers) {
                val viewType = StEffectEditorActivity.getStaticEditComponent(activity)
                    .getCellViewViaLayerId(layer.id)?.viewType
                if (viewType == CellTypeEnum.FRONT.viewType) {
                    StEffectEditorActivity.setFrontLayerId(activity, layer.id)
                }
            }
            StEffectEditorActivity.getFragment(activity).setRatioArea(StEffectEditorActivity.getRatioArea(activity))
        }
    }
}
