package com.calnonex.component.base.component.inpaint

/** Told when the inpaint brush fails. */
interface LayerInfo {
    fun onError(msg: String?)
}
