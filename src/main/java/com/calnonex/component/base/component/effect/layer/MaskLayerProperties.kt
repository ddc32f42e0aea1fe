package com.calnonex.component.base.component.effect.layer

/**
 * Re-declares inherited members only; the contract is unchanged.
 */
interface MaskLayerProperties : LayerProperties {

    override fun setMaskPath(path: String)
    override fun getMaskPath(): String
    override fun getColorMatrix(): FloatArray?
}
