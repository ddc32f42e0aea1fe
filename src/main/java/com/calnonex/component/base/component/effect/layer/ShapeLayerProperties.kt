package com.calnonex.component.base.component.effect.layer

/**
 * Re-declares getShapePath only.
 */
interface ShapeLayerProperties : LayerProperties {
    override fun getShapePath(): String
}
