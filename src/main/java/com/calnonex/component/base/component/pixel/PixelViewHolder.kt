package com.calnonex.component.base.component.pixel

import android.view.ViewGroup

interface PixelViewHolder {

    /**
     * Nullable, so callers must handle the case where no view has been set yet.
     */
    fun getOnePixelView(): ViewGroup?

    fun setOnePixelView(view: ViewGroup)

    val needDecrypt: Boolean
}
