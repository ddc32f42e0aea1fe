package com.calnonex.component.base.component.filter

import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.mediabridgelib.bean.Filter

/**
 * Applies a LUT filter off screen, through a one-pixel render view, to one bitmap or a list.
 */
interface DynamicComponent {
    fun setOnePixelLayout(onePixelLayout: ViewGroup, needDecrypt: Boolean)
    fun notifyFilterFinished(listener: FilterEventListener?)
    fun setConfig(config: FilterConfigurable)
    fun applyFilterToBitmaps(bitmapList: List<Bitmap>, lutInfo: Any?, strength: Float)
    fun applyFilter(retry: Boolean, lutFilter: Filter, sourceBitmap: Bitmap, strength: Float, finishBlock: (Bitmap?) -> Unit)
    fun getFilteredBitmaps(): Array<Bitmap>
    fun release()
    fun reset()
    fun pauseRender()
    fun resume()
    fun stopRender()
    fun destroyRender()
}

/** Where the filter renders and whether its LUTs are encrypted. */
interface FilterConfigurable {
    var onePixelView: ViewGroup?
    var needDecrypt: Boolean
}

/** The render's life cycle, as the filter reports it. */
interface FilterEventListener {
    fun onInit() {}
    fun onStart() {}
    fun onFinish() {}
    fun onRelease() {}
}
