/*
 * Holds a reference with an id, a type and two float arrays of content constraints, and moves it
 * through Parcels. writeToParcel and CREATOR use the same field order.
 */
package com.calnonex.component.staticedit.bean

import android.os.Parcel
import android.os.Parcelable

import com.calnonex.component.base.component.static_edit.icellview.IRef

data class Ref(
    override val content_constraints: FloatArray?,
    override val id: String?,
    override val ref_content_constraints: FloatArray?,
    override val type: String?
) : IRef {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // writeFloatArray records a null array, and createFloatArray returns null for it on
            // read, so either constraint array may be absent.
            writeFloatArray(content_constraints)
            writeString(id)
            writeFloatArray(ref_content_constraints)
            writeString(type)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The new Ref holds the same array objects, so changing an element in one shows in the other.
     */
    override fun copy(): Ref {
        return Ref(
            this.content_constraints,
            this.id,
            this.ref_content_constraints,
            this.type
        )
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Ref> = object : Parcelable.Creator<Ref> {
            override fun createFromParcel(parcel: Parcel): Ref {
                return Ref(
                    parcel.createFloatArray(),
                    parcel.readString(),
                    parcel.createFloatArray(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Ref?> {
                return arrayOfNulls(size)
            }
        }
    }
}
