/*
 * Describes one dispersion effect option: its thumbnail drawable, effect path, a needCharge flag
 * and a mutable selected flag that DispersionViewHolder reads when binding.
 */
package com.rendalia.selfie.statictemplate.adapter

import androidx.annotation.DrawableRes

class DispersionItem(
    @DrawableRes val thumbRes: Int,
    val path: String,
    val needCharge: Boolean,
    var selected: Boolean = false
) {
    /**
     * All four fields, selected included, take part in equality, so flipping selected changes both
     * equals and hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DispersionItem) return false
        if (thumbRes != other.thumbRes) return false
        if (path != other.path) return false
        if (needCharge != other.needCharge) return false
        if (selected != other.selected) return false
        return true
    }

    /**
     * Combines the fields with the usual multiply-by-31 scheme, in the same order as equals.
     */
    override fun hashCode(): Int {
        var result = thumbRes
        result = 31 * result + path.hashCode()
        result = 31 * result + (if (needCharge) 1 else 0)
        result = 31 * result + (if (selected) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "DispersionFragmentAdapterBean(thumb=$thumbRes, path=$path, needCharge=$needCharge, selected=$selected)"
    }
}
