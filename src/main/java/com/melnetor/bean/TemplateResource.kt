/*
 * Has the same layout as TemplateListResource but holds TemplateGroup entries. Gson fills
 * groupList, start and haveData, and the parcel form is a presence flag, a count, each group
 * written inline, then start and haveData.
 */
package com.melnetor.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class TemplateResource(
    @SerializedName("groupList")
    private val groupList: List<TemplateGroup>?,
    @SerializedName("start")
    private val start: Int,
    @SerializedName("haveData")
    private val haveData: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TemplateResource) return false

        if (groupList != other.groupList) return false
        if (start != other.start) return false
        if (haveData != other.haveData) return false

        return true
    }

    /**
     * Combines, with multiplier 31, the same three fields that equals compares, so equal instances
     * hash alike; a null list contributes 0.
     */
    override fun hashCode(): Int {
        var result = groupList?.hashCode() ?: 0
        result = 31 * result + start
        result = 31 * result + (if (haveData) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "TemplateResource(groupList=$groupList, start=$start, haveData=$haveData)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list writes only flag 0, which keeps null distinct from an empty list.
        if (groupList != null) {
            parcel.writeInt(1)
            parcel.writeInt(groupList.size)
            for (v in groupList) {
                v.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(start)
        parcel.writeInt(if (haveData) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<TemplateResource> {
        override fun createFromParcel(parcel: Parcel): TemplateResource {
            var template: TemplateResource
            var array: ArrayList<TemplateGroup>? = null
            // The count sets how many TemplateGroup.CREATOR calls consume the parcel, and start
            // and haveData are read straight after the last group.
            if (parcel.readInt() != 0) {
                var size = parcel.readInt()
                array = ArrayList<TemplateGroup>(size)
                while (size != 0) {
                    array.add(TemplateGroup.CREATOR.createFromParcel(parcel))
                    size--
                }
            }
            template = TemplateResource(
                array,
                parcel.readInt(),
                parcel.readInt() != 0
            )

            return template
        }

        override fun newArray(size: Int): Array<TemplateResource?> {
            return arrayOfNulls(size)
        }
    }
}
