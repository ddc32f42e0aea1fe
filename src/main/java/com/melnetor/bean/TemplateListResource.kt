/*
 * Carries one page of template items with a start value and a haveData flag. The page is parcelled
 * as a marker-prefixed item list followed by start and haveData.
 */
package com.melnetor.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The JSON key resourceList fills groupList.
 */
data class TemplateListResource(
        @SerializedName("resourceList") val groupList: List<TemplateItem>?,
        @SerializedName("start") val start: Int,
        @SerializedName("haveData") val haveData: Boolean): Parcelable {

    /**
     * A null list writes only 0; otherwise it writes 1, the size and each item. This keeps null
     * and empty lists distinct after reading.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        groupList?.let {
            out.writeInt(1)
            out.writeInt(it.size)
            it.forEach { item ->
                item.writeToParcel(out, flags)
            }
        } ?: out.writeInt(0)
        out.writeInt(start)
        out.writeInt(if (haveData) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class TemplateListResourceCreator: Parcelable.Creator<TemplateListResource> {
        fun parseParcel(parcel: Parcel): TemplateListResource {

            val readInt = parcel.readInt()
            // A zero marker gives null. Otherwise the takeIf block always returns true, so the
            // list it fills is kept, and the size is read once when the range is built.
            val resourceList = if (readInt == 0) null
                else ArrayList<TemplateItem>().takeIf { list ->
                    for (i in 0 until parcel.readInt()) {
                        list.add(TemplateItem.CREATOR.createFromParcel(parcel))
                    }
                    return@takeIf true
            }
            val start = parcel.readInt()
            val haveData = parcel.readInt() != 0
            return TemplateListResource(
                    groupList = resourceList,
                    start = start,
                    haveData = haveData
            )
        }
        override fun createFromParcel(parcel: Parcel): TemplateListResource? {
            return parseParcel(parcel)
        }

        override fun newArray(size: Int): Array<TemplateListResource?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<TemplateListResource> = TemplateListResourceCreator()
    }

}
