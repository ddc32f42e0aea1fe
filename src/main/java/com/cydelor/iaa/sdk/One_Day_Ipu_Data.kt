/*
 * Wraps the oneDayIPU field: a mutable list of per-country Slice_Country_Top5f entries.
 */
package com.cydelor.iaa.sdk

data class One_Day_Ipu_Data(
    val oneDayIPU: MutableList<Slice_Country_Top5f>
)
