package com.calnonex.component.base.component.multiexp

import android.graphics.Bitmap
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.BaseEditComponent
import com.calnonex.multiexp.component.MultiExpViewConfig

/**
 * Double exposure on a live view: a photo blended with an exposure filter, moved by touch, read
 * back as the result.
 */
interface MultiExpComponent : BaseEditComponent {

    fun setConfig(config: MultiExpViewConfig?)

    fun setCallback(callback: MultiExpCallback?)

    fun setSourceData(
        multiExpFilter: Filter,
        subFilter: Filter?,
        subStrength: Float?,
        sourceBitmap: Bitmap,
        mainStrength: Float,
        lastMultiEffect: Pair<String, Any?>?,
        needFaceRect: Boolean
    )

    fun getResultBitmap(finishBlock: (Bitmap) -> Unit)

    fun setMatrix(mat: FloatArray?)

    fun getMatrix(): FloatArray

    fun setTouchEnable(flag: Boolean, canclickable: Boolean)

    fun setBgColor(color: Int)

    fun resetView()

    fun onResume()

    fun onPause()

    fun onDestroy()

    fun clearRes()
}
