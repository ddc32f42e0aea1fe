/*
 * Wraps the oneDayARPU field: a mutable list of per-country Slice_Country_Top5f entries.
 */
package com.cydelor.iaa.sdk

data class One_Day_Arpu_Data(
    val oneDayARPU: MutableList<Slice_Country_Top5f>
)
