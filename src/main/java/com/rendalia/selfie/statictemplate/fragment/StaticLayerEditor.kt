package com.rendalia.selfie.statictemplate.fragment

import android.graphics.Point

/**
 * Lifecycle and state hooks for one editable layer.
 */
interface StaticLayerEditor {

    fun onAttach2()

    fun show()

    fun hide()

    fun onStart2()

    fun onEnd()

    fun isEnabled():Boolean

    /**
     * Identifies which layer this editor belongs to.
     */
    fun getLayerId():String

    fun isSelected():Boolean

    fun refresh()

    fun setOrigin(point: Point)

}
