/*
 * Declares an inpaint component backed by a SpliteInpaintView. It takes a config, a mask bitmap, a
 * listener and a LayerInfo callback, and offers show, hide, progress, clear and refresh, plus
 * readiness and editing queries.
 */
package com.calnonex.component.base.component.inpaint

import android.graphics.Bitmap
import com.cydelor.inpaint.InpaintView
import com.cydelor.inpaint.SpliteInpaintView
import com.calnonex.component.base.BaseEditComponent

interface InpaintComponent : BaseEditComponent {

    fun setProgress(progress: Float)

    fun show()

    fun hide()

    fun clear()

    fun isReady(): Boolean

    fun refresh()

    fun getInpaintView(): SpliteInpaintView

    fun isEditing(): Boolean

    fun setListener(listener: InpaintView.InpaintListener?)

    fun setCallback(callback: LayerInfo)

    fun setMask(bitmap: Bitmap)

    fun setConfig(config: InpaintConfig)

    fun setEnabled(enable: Boolean)

}
