/*
 * Wraps the ARPU field: a mutable list of per-country Slice_Country_Top5f entries.
 */
package com.cydelor.iaa.sdk

data class Arpu_Data(
    val ARPU: MutableList<Slice_Country_Top5f>
)
