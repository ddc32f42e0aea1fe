/*
 * Pairs one country string with its Top5f set of five floats.
 */
package com.cydelor.iaa.sdk

data class Slice_Country_Top5f(
    val country: String,
    val topValue: Top5f
)
