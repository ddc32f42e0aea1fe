package com.calnonex.component.staticedit.view

/**
 * These values indicate the origin view's properties.
 */
data class OriginInfo(
    val originViewTranslateX: Float,
    val originViewTranslateY: Float,
    val originViewScale: Float
)
