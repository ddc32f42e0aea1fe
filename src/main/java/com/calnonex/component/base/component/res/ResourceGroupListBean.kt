/*
 * Wraps the values c, d, m and t and makes them a Parcelable. d sits second in the parcel and is
 * written and read through D's own parcel methods. getResourceGroupList returns d.groupList.
 */
package com.calnonex.component.base.component.res

import android.os.Parcel
import android.os.Parcelable

data class ResourceGroupListBean(
    val c: Int,
    val d: D,
    val m: String,
    val t: String
):Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        D.createFromParcel(parcel),
        parcel.readString()!!,
        parcel.readString()!!
        ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(c)
        // Position matters: the constructor reads d right after c, before the two strings.
        d.writeToParcel(parcel,0)
        parcel.writeString(m)
        parcel.writeString(t)
    }

    override fun describeContents(): Int {
        return 0
    }

    val resourceGroupList get() = d.groupList

    companion object CREATOR : Parcelable.Creator<ResourceGroupListBean> {
        override fun createFromParcel(parcel: Parcel): ResourceGroupListBean {
            return ResourceGroupListBean(parcel)
        }

        override fun newArray(size: Int): Array<ResourceGroupListBean?> {
            return arrayOfNulls(size)
        }
    }
}
