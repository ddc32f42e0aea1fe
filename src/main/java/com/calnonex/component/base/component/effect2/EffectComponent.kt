/*
 * Declares an effect component that applies a filter to a bitmap with progress and key-value
 * parameters, attaches to a view group, and offers pause, resume, stop, reset and release.
 */
package com.calnonex.component.base.component.effect2

import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.BaseEditComponent

interface EffectComponent : BaseEditComponent {

    /**
     * The filtered bitmap is handed to callback rather than returned.
     */
    fun applyFilter(
        filter: Filter,
        resource: Bitmap,
        progress: Float,
        effectParam: List<Pair<String, Any?>>,
        needDecrypt: Pair<String, Any?>,
        callback: (bitmap: Bitmap) -> Unit
    )

    fun stop()

    fun release()

    fun reset()

    fun attachView(view: ViewGroup, isEdit: Boolean, resource: Bitmap?)

    fun pause()

    fun resume()

    /** Hands the rendered result to the callback. */
    fun getResultBitmap(callback: (bitmap: Bitmap) -> Unit)

}
