/*
 * Holds one filter view group and its bitmap, which may be absent, and answers isAdjust.
 */
package com.calnonex.component.base.component.filter

import android.graphics.Bitmap
import android.view.ViewGroup

interface FilterViewHolder {

    fun getOneFilterView(): ViewGroup

    fun setOneFilterView(view: ViewGroup)

    fun getOneFilterBitmap(): Bitmap?

    fun setOneFilterBitmap(bitmap: Bitmap)

    fun isAdjust(): Boolean

}
