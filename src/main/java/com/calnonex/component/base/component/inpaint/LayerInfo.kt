package com.calnonex.component.base.component.inpaint

/** Told when the inpaint brush fails, when its view is made, and after each stroke, undo, redo or clear. */
interface LayerInfo {
    fun onError(msg: String?)
    fun onViewCreated() {}
    fun onActionUp() {}
    fun onHistoryChanged() {}
    fun onCleared() {}
}
