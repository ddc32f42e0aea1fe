/*
 * Holds a dispersion strength and point-grid size, and flattens them to a Parcel as a float
 * followed by an int.
 */
package com.melnetor.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Description: 打散效果描述
 */
data class DispersionBean (
    /**
     * 扭曲效果：强度
     */
    val strength: Float,
    /**
     * 扭曲效果：点格子大小
     */
    val pointSize: Int
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(strength)
        dest.writeInt(pointSize)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DispersionBean> {
        override fun createFromParcel(parcel: Parcel): DispersionBean {
            return DispersionBean(parcel)
        }

        override fun newArray(size: Int): Array<DispersionBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads in the same order that writeToParcel writes, float first and then int, so changing the
     * order on either side swaps the values.
     */
    private constructor(parcel: Parcel) : this(parcel.readFloat(), parcel.readInt())
}
