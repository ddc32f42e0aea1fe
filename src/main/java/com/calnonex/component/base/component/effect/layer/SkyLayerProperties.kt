package com.calnonex.component.base.component.effect.layer

/**
 * Marker type; adds no members to LayerProperties.
 */
interface SkyLayerProperties : LayerProperties
