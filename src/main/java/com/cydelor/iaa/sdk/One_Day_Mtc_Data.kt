/*
 * Wraps the oneDayMTC field: a mutable list of per-country Slice_Country_Top5f entries.
 */
package com.cydelor.iaa.sdk

data class One_Day_Mtc_Data(
    val oneDayMTC: MutableList<Slice_Country_Top5f>
)
