package com.rendalia.selfie.statictemplate.fragment

import android.graphics.Point

/**
 * Lifecycle and state hooks for one editable layer.
 */
interface StaticLayerEditor {

    fun confirmEdit()

    fun show()

    fun hide()

    fun startEdit()

    fun onEnd()

    fun isEnabled():Boolean

    /**
     * Identifies which layer this editor belongs to.
     */
    fun getLayerId():String

    fun isSelected():Boolean

    fun refresh()

    fun setOrigin(point: Point)

    /** The host's calls into its bottom fragment; a fragment without such a step keeps these. */
    fun refreshAfterCrop() = refresh()

    fun switchEdit() {}

    fun refreshCutout() = refresh()

    fun replacePhoto() = refreshAfterCrop()

    fun save() {}

    fun isBusy(): Boolean = false

    fun isChargeEffect(): Boolean = false

    fun getCurrentEffectName(): String = ""

}
