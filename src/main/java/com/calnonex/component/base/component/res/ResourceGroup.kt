/*
 * Holds one resource group's metadata and its list of RemoteResource entries, and makes it a
 * Parcelable so Android can pass it between components. writeToParcel writes every field in
 * declaration order, with the list written as a count followed by its elements. The Parcel
 * constructor reads the fields back in exactly that order, and CREATOR calls that constructor. Any
 * added or reordered field must be changed on both sides together.
 */
package com.calnonex.component.base.component.res

import android.os.Parcel
import android.os.Parcelable

data class ResourceGroup(
    val id: Int,
    val groupName: String,
    val groupType: Int,
    val showName: String,
    val smallImgUrl: String,
    val shopImgUrl: String,
    val detailImgUrl: String,
    val videoPreviewUrl: String,
    val subscriptTypeNew: Int,
    val subscriptYypeHot: Int,
    val chargeLevel: String,
    val supportHighVersion: Long,
    val supportLowVersion: Long,
    val createTime: Int,
    val resourceList: MutableList<RemoteResource>,
    val priority:Int
) : Parcelable {
    /**
     * Every string read is asserted non-null, so a null string in the parcel throws
     * NullPointerException here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt().let { val list = mutableListOf<RemoteResource>()
            // The leading int is the element count: a count of 3 reads three parcelables, and 0
            // leaves the list empty.
            repeat(it) {
                // The class loader lets nested RemoteResource objects be resolved during
                // unparcelling.
                list.add(parcel.readParcelable(ResourceGroup::class.java.classLoader)!!)
            }
            list
        },
        parcel.readInt()
        ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(groupName)
        parcel.writeInt(groupType)
        parcel.writeString(showName)
        parcel.writeString(smallImgUrl)
        parcel.writeString(shopImgUrl)
        parcel.writeString(detailImgUrl)
        parcel.writeString(videoPreviewUrl)
        parcel.writeInt(subscriptTypeNew)
        parcel.writeInt(subscriptYypeHot)
        parcel.writeString(chargeLevel)
        parcel.writeLong(supportHighVersion)
        parcel.writeLong(supportLowVersion)
        parcel.writeInt(createTime)
        // The size goes first so the reader knows how many elements follow, and priority must come
        // after the whole list.
        parcel.writeInt(resourceList.size)
        resourceList.forEach {
            parcel.writeParcelable(it, flags)
        }
        parcel.writeInt(priority)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ResourceGroup> {
        override fun createFromParcel(parcel: Parcel): ResourceGroup {
            return ResourceGroup(parcel)
        }

        override fun newArray(size: Int): Array<ResourceGroup?> {
            return arrayOfNulls(size)
        }
    }
}
