/*
 * Holds a named interpolator setting, made of a type string, a factor and four coordinates. It can
 * be read from JSON and copied through a Parcel, with writeToParcel and createFromParcel handling
 * the six values in the same fixed order.
 */
package com.calnonex.text.component.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TextInterpolator(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("factor")
    val factor: Float = 1f,
    @SerializedName("x1")
    val x1: Float = 0f,
    @SerializedName("x2")
    val x2: Float = 0f,
    @SerializedName("y1")
    val y1: Float = 0f,
    @SerializedName("y2")
    val y2: Float = 0f
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextInterpolator> {
            override fun newArray(size: Int): Array<TextInterpolator?> = arrayOfNulls(size)

            // Reads type first and then the five floats in the order factor, x1, x2, y1, y2, which
            // is the order writeToParcel uses; x2 comes before y1, so a reordering on either side
            // would mix up the coordinates.
            override fun createFromParcel(parcel: Parcel): TextInterpolator = TextInterpolator(
                parcel.readString(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat()
            )
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeFloat(factor)
        dest.writeFloat(x1)
        dest.writeFloat(x2)
        dest.writeFloat(y1)
        dest.writeFloat(y2)
    }
}
