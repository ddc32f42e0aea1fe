/*
 * Holds one template group and carries it between Android components as a Parcelable.
 * writeToParcel writes the fields into a Parcel in a fixed order and then an optional list of
 * TemplateItem entries, each written by TemplateItem's own writeToParcel. TemplateGroupCreator
 * reads the values back in the same order and rebuilds the group through the constructor.
 */
package com.melnetor.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a group built without arguments is paid (chargeLevel "1") and
 * has a null resourceList.
 */
data class TemplateGroup(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("groupName") val groupName: String? = null,
        @SerializedName("showName") val showName: String? = null,
        @SerializedName("groupType") val groupType: Int = 1,
        @SerializedName("smallImgUrl") val smallImgUrl: String? = null,
        @SerializedName("shopImgUrl") val shopImgUrl: String? = null,
        @SerializedName("detailImgUrl") val detailImgUrl: String? = null,
        @SerializedName("videoPreviewUrl") val videoPreviewUrl: String? = null,
        @SerializedName("subscriptTypeNew") val subscriptTypeNew: Int = 0,
        @SerializedName("subscriptTypeHot") val subscriptTypeHot: Int = 0,
        /**
         * 为空‘’时免费
         */
        @SerializedName("chargeLevel") val chargeLevel: String = "1",
        @SerializedName("supportHighVersion") val supportHighVersion: Long = 999999,
        @SerializedName("supportLowVersion") val supportLowVersion: Long = 0,
        @SerializedName("createTime") val createTime: Int = 0,
        @SerializedName("updateTime") val updateTime: Int = 0,
        @SerializedName("priority") val priority: Int = 1,
        @SerializedName("resourceList") val resourceList: List<TemplateItem>? = null
): Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TemplateGroup> = TemplateGroupCreator()
    }

    /**
     * True only when chargeLevel is exactly empty. The default "1", or even " ", gives false.
     */
    fun getFreeOfCharge(): Boolean {
        return "" == chargeLevel
    }
    /**
     * Runs the same test as getFreeOfCharge, so both always agree.
     */
    fun isFreeOfCharge(): Boolean {
        return "" == chargeLevel
    }

    /**
     * A Parcel stores no field names, so this write order is the contract. parseParcel must read
     * the same types in the same order, for example writeLong for the version bounds, so adding or
     * moving a field means changing both methods.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(groupName)
        out.writeString(showName)
        out.writeInt(groupType)
        out.writeString(smallImgUrl)
        out.writeString(shopImgUrl)
        out.writeString(detailImgUrl)
        out.writeString(videoPreviewUrl)
        out.writeInt(subscriptTypeNew)
        out.writeInt(subscriptTypeHot)
        out.writeString(chargeLevel)
        out.writeLong(supportHighVersion)
        out.writeLong(supportLowVersion)
        out.writeInt(createTime)
        out.writeInt(updateTime)
        out.writeInt(priority)
        // A marker separates a null list (0) from a present one (1, then the size, then each
        // item). A null list writes just 0 and reads back as null; an empty list writes 1, 0 and
        // reads back empty. The elvis branch runs only for null, because let returns Unit, which
        // is non-null.
        resourceList?.let {
            out.writeInt(1)
            out.writeInt(it.size)
            it.forEach { item ->
                item.writeToParcel(out, flags)
            }
        } ?:out.writeInt(0)
    }

    /**
     * Returns 0 because nothing in the parcel is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    class TemplateGroupCreator: Parcelable.Creator<TemplateGroup> {
        fun parseParcel(parcel: Parcel): TemplateGroup {
            val groupId = parcel.readInt()
            val groupName = parcel.readString()
            val showName = parcel.readString()
            val groupType = parcel.readInt()
            val smallImgUrl = parcel.readString()
            val shopImgUrl = parcel.readString()
            val detailImgUrl = parcel.readString()
            val videoPreviewUrl = parcel.readString()
            val subscriptTypeNew = parcel.readInt()
            val subscriptTypeHot = parcel.readInt()
            // chargeLevel is a non-null String when written, so this assertion holds for parcels
            // made by writeToParcel.
            val chargeLevel = parcel.readString()!!
            val supportHighVersion = parcel.readLong()
            val supportLowVersion = parcel.readLong()
            val createTime = parcel.readInt()
            val updateTime = parcel.readInt()
            val priority = parcel.readInt()
            // The takeIf block runs for its reads. It reads the marker and, when that is non-zero,
            // the size once as the range is built and then that many items, keeping the list. A
            // zero marker gives null.
            val resourceList = ArrayList<TemplateItem>().takeIf {
                val readInt = parcel.readInt()
                if (readInt != 0) {
                    for (i in 0 until parcel.readInt()) {
                        it.add(TemplateItem.CREATOR.createFromParcel(parcel))
                    }
                    return@takeIf true
                } else {
                    return@takeIf false
                }
            }
            return TemplateGroup(
                    id = groupId,
                    groupName = groupName,
                    showName = showName,
                    groupType = groupType,
                    smallImgUrl = smallImgUrl,
                    shopImgUrl = shopImgUrl,
                    detailImgUrl = detailImgUrl,
                    videoPreviewUrl = videoPreviewUrl,
                    subscriptTypeNew = subscriptTypeNew,
                    subscriptTypeHot = subscriptTypeHot,
                    chargeLevel = chargeLevel,
                    supportHighVersion = supportHighVersion,
                    supportLowVersion = supportLowVersion,
                    createTime = createTime,
                    updateTime = updateTime,
                    priority = priority,
                    resourceList = resourceList
            )
        }
        override fun createFromParcel(parcel: Parcel): TemplateGroup? {
            return parseParcel(parcel)
        }

        override fun newArray(size: Int): Array<TemplateGroup?> {
            return arrayOfNulls(size)
        }

    }
}
