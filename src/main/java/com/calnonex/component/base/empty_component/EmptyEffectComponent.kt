/*
 * Setters, show, hide, clear and refresh keep no state, so no later query can reflect them; the
 * listener, mask and config passed in are dropped.
 */
package com.calnonex.component.base.empty_component

import com.calnonex.component.base.component.inpaint.*
import android.graphics.Bitmap
import com.cydelor.inpaint.InpaintView
import com.cydelor.inpaint.SpliteInpaintView
import com.calnonex.component.base.BaseEditComponent
import com.calnonex.component.base.component.inpaint.InpaintComponent

/**
 * Placeholder that ComponentFactory installs while no module has registered a InpaintComponent:
 * calls that return nothing are ignored, the others throw NotImplementedError.
 */
class EmptyEffectComponent : InpaintComponent {
    override fun setProgress(progress: Float) {
    }

    override fun show() {
    }

    override fun hide() {
    }

    override fun clear() {
    }

    override fun isReady(): Boolean {
        // Throws rather than report false, so readiness checks must not reach this placeholder.
        TODO("Not yet implemented")
    }

    override fun refresh() {
    }

    override fun getInpaintView(): SpliteInpaintView {
        // There is no view to return; the call throws NotImplementedError.
        TODO("Not yet implemented")
    }

    override fun isEditing(): Boolean {
        // Throws like isReady, so callers cannot read this as not editing.
        TODO("Not yet implemented")
    }

    override fun setListener(listener: InpaintView.InpaintListener?) {
    }

    override fun setCallback(callback: LayerInfo) {
    }

    override fun setMask(bitmap: Bitmap) {
    }

    override fun setConfig(config: InpaintConfig) {
    }

    override fun setEnabled(enable: Boolean) {
    }

}
