/*
 * Server records made Parcelable by hand. RemoteResource flattens its eight fields, D flattens its
 * group list, and each CREATOR rebuilds the object by reading the same sequence back.
 */
package com.calnonex.component.base.component.res

import android.os.Parcel
import android.os.Parcelable

/** One resource of a server group: its names, preview and package links. */
data class RemoteResource(
    var id: Int = 0,
    var resName: String? = null,
    var resShowName: String? = null,
    var resTypeId: Int = 0,
    var v1PreviewUrl: String? = null,
    var packageUrl: String? = null,
    var chargeLevel: String? = null,
    var origin: String? = null
) : Parcelable {
    /**
     * Written as int, string, string, int, then four strings. createFromParcel reads by position
     * in exactly this order, so adding or moving a field on one side without the other shifts
     * every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(resName)
        parcel.writeString(resShowName)
        parcel.writeInt(resTypeId)
        parcel.writeString(v1PreviewUrl)
        parcel.writeString(packageUrl)
        parcel.writeString(chargeLevel)
        parcel.writeString(origin)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RemoteResource> {
        override fun createFromParcel(p: Parcel) = RemoteResource(
            p.readInt(), p.readString(), p.readString(), p.readInt(), p.readString(), p.readString(),
            p.readString(), p.readString()
        )

        override fun newArray(size: Int): Array<RemoteResource?> = arrayOfNulls(size)
    }
}

/** The data part of a group-list reply. */
data class D(val groupList: List<ResourceGroup>?) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeTypedList records a null list as -1, so createTypedArrayList below gives null back
        // rather than an empty list. Each ResourceGroup in the list goes through its own
        // writeToParcel.
        parcel.writeTypedList(groupList)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<D> {
        override fun createFromParcel(p: Parcel) = D(p.createTypedArrayList(ResourceGroup.CREATOR))

        override fun newArray(size: Int): Array<D?> = arrayOfNulls(size)
    }
}

/** A group's extra settings, as the server sends them. */
class ConfigJsonObject
