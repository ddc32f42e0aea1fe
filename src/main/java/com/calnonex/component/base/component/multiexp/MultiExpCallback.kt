package com.calnonex.component.base.component.multiexp

/**
 * What the double exposure view reports: its first render, each render, touch actions and the
 * exposure's matrix.
 */
interface MultiExpCallback {

    fun onEditStart()

    fun onMatrixChanged(matrix: FloatArray)

    fun onActionChange(action: Int)

    fun onInitFinished()

    fun onRenderFinished()
}
