package com.calnonex.component.base.component.control

import android.graphics.Bitmap
import android.graphics.PointF
import com.calnonex.component.base.BaseEditComponent

/**
 * Edit component driving an effect; applyEffect takes the source, a face bitmap, two further masks
 * and the tuning values in one call.
 */
interface EffectCallback : BaseEditComponent {

    /**
     * center is nullable here but non-null in setCenter, so a null center means no center is
     * passed with this call; a null bitmap is one this call leaves as it was.
     */
    fun applyEffect(source: Bitmap?, face: Bitmap?, mask2: Bitmap?, mask3: Bitmap?, strength: Float, angle: Float, temperature: Float, saturation: Int, center: PointF?, isFace: Boolean)

    fun setCenter(center: PointF)

    fun onMasksReady(face: Bitmap?, mask2: Bitmap?, mask3: Bitmap?)
    fun setLevel(level: Float)

    fun setPointListener(listener: PointListener)

    fun setEnabled(enabled: Boolean)

    fun setFilterParam(param: FilterParam)

    /**
     * The lambda receives each result bitmap produced by the component.
     */
    fun setCallback(callback: (Bitmap) -> Unit)

    /**
     * undo and redo step through edit history; onComplete finishes the edit and release frees held
     * resources.
     */
    fun undo()

    fun redo()

    fun onComplete()

    fun release()
}
