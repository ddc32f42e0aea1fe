/*
 * Wraps the IPU field: a mutable list of per-country Slice_Country_Top5f entries.
 */
package com.cydelor.iaa.sdk

data class Ipu_Data(
    val IPU: MutableList<Slice_Country_Top5f>
)
