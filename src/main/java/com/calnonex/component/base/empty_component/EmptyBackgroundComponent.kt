/*
 * Answers every EffectCallback call with an empty body, so no call here throws and none has any
 * effect: nothing is stored, no bitmap is produced and the editor's effect flow runs on without
 * output.
 */
package com.calnonex.component.base.empty_component

import com.calnonex.component.base.component.control.*
import android.graphics.Bitmap
import android.graphics.PointF
import com.calnonex.component.base.BaseEditComponent
import com.calnonex.component.base.component.control.EffectCallback

/**
 * Placeholder that ComponentFactory installs while no module has registered a EffectCallback:
 * calls that return nothing are ignored, the others throw NotImplementedError.
 */
class EmptyBackgroundComponent : EffectCallback {
    /**
     * Ignores all ten arguments, null bitmaps included, so no result ever reaches a listener.
     */
    override fun applyEffect(source: Bitmap?, face: Bitmap?, mask2: Bitmap?, mask3: Bitmap?, strength: Float, angle: Float, temperature: Float, saturation: Int, center: PointF?, isFace: Boolean) {
    }

    override fun setCenter(center: PointF) {
    }

    override fun onMasksReady(face: Bitmap?, mask2: Bitmap?, mask3: Bitmap?) {
    }

    override fun setLevel(level: Float) {
    }

    override fun setPointListener(listener: PointListener) {
    }

    override fun setEnabled(enabled: Boolean) {
    }

    override fun setFilterParam(param: FilterParam) {
    }

    /**
     * Keeps no reference to the callback, so it is never called.
     */
    override fun setCallback(callback: (Bitmap) -> Unit) {
    }

    override fun undo() {
    }

    override fun redo() {
    }

    override fun onComplete() {
    }

    override fun release() {
    }

}
