/*
 * Tracks a resource's name, type id, urlMd5 and ResourceDownloadState, and makes them a
 * Parcelable. urlMd5 and state are mutable, and the constructor reads fields in the order
 * writeToParcel writes them.
 */
package com.calnonex.component.base.component.res

import android.os.Parcel
import android.os.Parcelable

data class ResourceState(
    val resName:String,
    val resTypeId:Int,
    var urlMd5:String,
    var state: ResourceDownloadState
):Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        ResourceDownloadState.valueOf(parcel.readString()!!)
    ) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(resName)
        parcel.writeInt(resTypeId)
        parcel.writeString(urlMd5)
        // The enum is stored by its name, so ResourceDownloadState.valueOf in the constructor
        // throws IllegalArgumentException if no constant has that name.
        parcel.writeString(state.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ResourceState> {
        override fun createFromParcel(parcel: Parcel): ResourceState {
            return ResourceState(parcel)
        }

        override fun newArray(size: Int): Array<ResourceState?> {
            return arrayOfNulls(size)
        }
    }

}
