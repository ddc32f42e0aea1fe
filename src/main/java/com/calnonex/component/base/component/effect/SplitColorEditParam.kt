/*
 * Immutable value holding a path, a strength, and the split-color angle, color and spread.
 */
package com.calnonex.component.base.component.effect

data class SplitColorEditParam(
    val path: String,
    val strength: Float,
    val scAngle: Float,
    val scColor: Float,
    val scSpread: Float
)
