/*
 * Stands in for PixelComponent with empty bodies everywhere except getBitmaps; the holder,
 * callback and source data are dropped, so start and applyFilter produce nothing.
 */
package com.calnonex.component.base.empty_component

import com.calnonex.component.base.component.pixel.*
import android.graphics.Bitmap
import android.view.ViewGroup
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.BaseEditComponent
import com.calnonex.component.base.component.pixel.PixelComponent

/**
 * Placeholder that ComponentFactory installs while no module has registered a PixelComponent:
 * calls that return nothing are ignored, the others throw NotImplementedError.
 */
class EmptyDecorationComponent : PixelComponent {
    override fun setHolder(holder: PixelViewHolder) {
    }

    override fun setCallback(callback: PixelCallback?) {
    }

    override fun setSourceData(bitmapList: List<Bitmap>, params: Any?, strength: Float) {
    }

    /**
     * Never invokes the callback, not even with null, so no filtered bitmap comes back.
     */
    override fun applyFilter( isUp: Boolean, bmpPixelFilter: Filter, resource: Bitmap, process: Float, callback: (bitmap: Bitmap?) -> Unit ) {
    }

    override fun start() {
    }

    override fun stop() {
    }

    override fun release() {
    }

    override fun getBitmaps(): Array<Bitmap> {
        // Throws NotImplementedError instead of returning an empty array, so callers must not read
        // bitmaps while this placeholder is installed.
        TODO("Not yet implemented")
    }

    override fun reset() {
    }

    override fun finish() {
    }

    override fun attachPixelView( view: ViewGroup, isFilter: Boolean ) {
    }

}
