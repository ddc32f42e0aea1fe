/*
 * Wraps the MTC field: a mutable list of per-country Slice_Country_Top5f entries.
 */
package com.cydelor.iaa.sdk

data class Mtc_Data(
    val MTC: MutableList<Slice_Country_Top5f>
)
