/*
 * Holds five required float values, named top10 through top50, compared by value.
 */
package com.cydelor.iaa.sdk

data class Top5f(
    val top10: Float,
    val top20: Float,
    val top30: Float,
    val top40: Float,
    val top50: Float
)
