/*
 * Holds the tier thresholds, top10 through top50; the one-day tables go on to top90.
 */
package com.cydelor.iaa.sdk

data class Top5f(
    val top10: Float,
    val top20: Float,
    val top30: Float,
    val top40: Float,
    val top50: Float,
    val top60: Float = 0f,
    val top70: Float = 0f,
    val top80: Float = 0f,
    val top90: Float = 0f
)
