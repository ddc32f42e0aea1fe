/*
 * Declares a pixel component that takes a view holder, an optional callback, and source bitmaps
 * with params and strength. It applies a filter to a bitmap and exposes start, stop, finish,
 * reset, release and the produced bitmaps.
 */
package com.calnonex.component.base.component.pixel

import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.BaseEditComponent

interface PixelComponent : BaseEditComponent {


    fun setHolder(holder: PixelViewHolder)

    fun setCallback(callback: PixelCallback?)

    fun setSourceData(bitmapList: List<Bitmap>, params: Any?, strength: Float)

    /**
     * Unlike the filter components, this callback may receive a null bitmap.
     */
    fun applyFilter(
        isUp: Boolean,
        bmpPixelFilter: Filter,
        resource: Bitmap,
        process: Float,
        callback: (bitmap: Bitmap?) -> Unit
    )

    fun start()

    fun stop()

    fun release()

    fun getBitmaps(): Array<Bitmap>

    fun reset()

    fun finish()

    fun attachPixelView(
        view: ViewGroup,
        isFilter: Boolean
    )
}
