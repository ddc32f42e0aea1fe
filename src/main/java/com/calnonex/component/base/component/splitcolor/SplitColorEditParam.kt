/*
 * Immutable bundle of an image path and split-color settings.
 */
package com.calnonex.component.base.component.splitcolor

data class SplitColorEditParam(
    val path: String,
    // 四个参数
    val strength: Float,
    val scAngle: Float,
    val scColor: Float,
    val scSpread: Float
)
