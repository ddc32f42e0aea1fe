/*
 * Holds one edge value as a fixed constant plus a percentage, defaulting to 0 and 1.0, and parcels
 * them as two floats. Being a data class, it gets value equality and copy.
 */
package com.calnonex.component.base.component

import android.os.Parcel
import android.os.Parcelable
import com.calnonex.component.base.component.static_edit.IStaticConstraintDetail

data class StaticConstraintDetail(
    override var constant: Float = 0f,
    override var percentage: Float = 1.0f
) : IStaticConstraintDetail {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StaticConstraintDetail> = object : Parcelable.Creator<StaticConstraintDetail> {
            // Reads constant first, then percentage, matching the order writeToParcel writes them;
            // swapping either side swaps the two values.
            override fun createFromParcel(parcel: Parcel): StaticConstraintDetail = StaticConstraintDetail(
                parcel.readFloat(),
                parcel.readFloat()
            )

            override fun newArray(size: Int): Array<out StaticConstraintDetail?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeFloat(constant)
        out.writeFloat(percentage)
    }
}
