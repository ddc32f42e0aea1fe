/*
 * Declares a filter component that is wired with a FilterViewHolder, a FilterCallback and a result
 * listener. It then applies one filter or blends two filters over a bitmap, and it exposes
 * lifecycle control and matrix accessors.
 */
package com.calnonex.component.base.component.filter

import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.BaseEditComponent

interface FilterComponent : BaseEditComponent {


    fun setHolder(holder: FilterViewHolder)

    fun setCallback(callback: FilterCallback)

    fun setOnResult(onResult: (bitmap: Bitmap) -> Unit)

    fun applyFilter(
        filter: Filter,
        resource: Bitmap,
        progress: Float,
        needDecrypt: Pair<String, Any>?,
        isGLImage: Pair<String, Any>?,
        callback: (bitmap: Bitmap) -> Unit
    )

    fun stop()

    fun resume()

    fun pause()

    fun release()

    fun setIndex(index: Int)

    fun reset()

    /**
     * Unlike applyFilter, where both optional pairs may be null, needDecrypt is required here and
     * process is the nullable value.
     */
    fun blendFilters(
        upFilter: Filter,
        downFilter: Filter,
        process: Float?,
        resource: Bitmap,
        index: Float,
        needDecrypt: Pair<String, Any>,
        downIntensity: Boolean
    )

    fun setFlags(isEdit: Boolean, isGif: Boolean)

    fun attachView(view: ViewGroup, isEdit: Boolean, resource: Bitmap?)

    fun setMatrix(matrix: FloatArray?)

    fun getMatrix(): FloatArray?

}
