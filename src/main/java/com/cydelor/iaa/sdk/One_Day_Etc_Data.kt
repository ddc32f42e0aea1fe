/*
 * Wraps the oneDayETC field: a mutable list of per-country Slice_Country_Top5f entries.
 */
package com.cydelor.iaa.sdk

data class One_Day_Etc_Data(
    val oneDayETC: MutableList<Slice_Country_Top5f>
)
