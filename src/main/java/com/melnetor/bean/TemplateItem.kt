/*
 * Describes one template resource and passes it between Android components as a Parcelable. The
 * derived getters pick a preview URL, test the charge level and subscript flags, and read optional
 * values from extraObject with fallbacks. Identity is resId alone, so hashed collections treat
 * items with the same resId as one. writeToParcel and TemplateItemCreator share one field order,
 * which includes a nested TemplateExtra and the trailing fields that have no @SerializedName.
 */
package com.melnetor.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * localPath, groupName, chargeLevel and startDownload are var, so they can change after
 * construction. All of them, and isNativeAd, are still written to the parcel.
 */
data class TemplateItem(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("resId") val resId: Int = 0,
        @SerializedName("version") val version: Long = 0,
        @SerializedName("resShowName") val resShowName: String? = null,
        @SerializedName("createTime") val createTime: Int = 0,
        @SerializedName("updateTime") val updateTime: Int = 0,
        @SerializedName("v1PreviewUrl") val v1PreviewUrl: String? = null,
        @SerializedName("v2PreviewUrl") val v2PreviewUrl: String? = null,
        @SerializedName("v3PreviewUrl") val v3PreviewUrl: String? = null,
        @SerializedName("otherPreviewUrl") val otherPreviewUrl: String? = null,
        @SerializedName("videoPreviewUrl") val videoPreviewUrl: String? = null,
        @SerializedName("subscriptTypeNew") val subscriptTypeNew: Int = 0,
        @SerializedName("subscriptTypeHot") val subscriptTypeHot: Int = 0,
        /**
         * 为空‘’时免费
         */
        @SerializedName("chargeLevel") var chargeLevel: String? = "1",
        @SerializedName("supportHighVersion") val supportHighVersion: Int = 999999,
        @SerializedName("supportLowVersion") val supportLowVersion: Int = 0,
        @SerializedName("packageUrl") val packageUrl: String? = null,
        @SerializedName("packageSize") val packageSize: Long = 0L,
        @SerializedName("resTypeId") val resTypeId: Int = ResType.DYNAMIC.value,
        @SerializedName("priority") val priority: Int = 1,
        @SerializedName("extra") val extra: String? = null,
        @SerializedName("extraObject") val extraObject: TemplateExtra? = null,
        var localPath: String = "",
        var groupName: String? = null,

        val isNativeAd: Boolean = false, //原生广告
        var startDownload: Boolean = false
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TemplateItem> = TemplateItemCreator()
    }

    // Tries v2, then v1, then v3. With v2 null and v1 "a.png" the result is "a.png"; it is null
    // only when all three are null.
    fun getPreviewUrl(): String? {
        return  v2PreviewUrl ?: v1PreviewUrl ?:v3PreviewUrl
    }

    // All three getters run the same test: true only for an exactly empty chargeLevel, and false
    // for null and for the default "1".
    val isChargeLevelEmpty: Boolean get() {
        return "" == chargeLevel
    }
    val isChargeLevelBlank: Boolean get() {
        return "" == chargeLevel
    }
    val isChargeLevelNone: Boolean get() {
        return "" == chargeLevel
    }
    // Only the value 1 counts, so 0 or 2 give false. getSubscriptHot applies the same rule.
    fun getSubscriptNew(): Boolean {
        return subscriptTypeNew == 1
    }
    fun getSubscriptHot(): Boolean {
        return subscriptTypeHot == 1
    }
    fun hasExtraItems(): Boolean {
        return extraObject?.resDep != null
    }

    // Uses the extra's fileName when present, else resId as text. For example, resId 42 with no
    // extra gives "42".
    val resIdText: String get() {
        return extraObject?.fileName ?: "$resId"
    }

    // Falls back to 1 when there is no extra or no resImageNum, or when the count is 0 or less. A
    // count of 3 gives 3 and -1 gives 1.
    fun getExtraCount(): Int {
        return extraObject?.resImageNum?.takeIf { it > 0 } ?: 1
    }

    val extraName: String get() {
        return extraObject?.videoRatio ?: ""
    }

    // Falls back to CategoryType.DYNAMIC.value when there is no extra or it has no category.
    val categoryType: Int get() {
        return extraObject?.category ?: CategoryType.DYNAMIC.value
    }

    // Replaces the data-class equality with a check on resId alone. Two items with the same resId
    // but a different localPath are therefore equal.
    override fun equals(other: Any?): Boolean {
        if ( this === other ) return true
        if ( javaClass != other?.javaClass ) return false
        if ( resId != (other as TemplateItem).resId ) return false
        return true
    }

    // Returns resId so that hashing agrees with equals.
    override fun hashCode(): Int {
        return resId
    }

    override fun describeContents(): Int {
        return 0
    }

    // The order here must match parseParcel field for field. extraObject is preceded by a 1 or 0
    // marker, and booleans are written as 1 or 0 ints.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(resId)
        out.writeLong(version)
        out.writeString(resShowName)
        out.writeInt(createTime)
        out.writeInt(updateTime)
        out.writeString(v1PreviewUrl)
        out.writeString(v2PreviewUrl)
        out.writeString(v3PreviewUrl)
        out.writeString(otherPreviewUrl)
        out.writeString(videoPreviewUrl)
        out.writeInt(subscriptTypeNew)
        out.writeInt(subscriptTypeHot)
        // chargeLevel may be null here; writeString takes null and readString returns it, so a
        // null level survives the round trip.
        out.writeString(chargeLevel)
        out.writeInt(supportHighVersion)
        out.writeInt(supportLowVersion)
        out.writeString(packageUrl)
        out.writeLong(packageSize)
        out.writeInt(resTypeId)
        out.writeInt(priority)
        out.writeString(extra)
        extraObject?.let {
            out.writeInt(1)
            it.writeToParcel(out, flags)
        } ?: out.writeInt(0)
        out.writeString(localPath)
        out.writeString(groupName)
        out.writeInt(if (isNativeAd) 1 else 0)
        out.writeInt(if (startDownload) 1 else 0)
    }

    class TemplateItemCreator: Parcelable.Creator<TemplateItem> {
        /**
         * Kotlin evaluates named arguments in the order they are written, so these reads run top
         * to bottom and must follow writeToParcel's order, not the parameter order.
         */
        fun parseParcel(parcel: Parcel): TemplateItem {
            return TemplateItem(
                    id = parcel.readInt(),
                    resId = parcel.readInt(),
                    version = parcel.readLong(),
                    resShowName = parcel.readString(),
                    createTime = parcel.readInt(),
                    updateTime = parcel.readInt(),
                    v1PreviewUrl = parcel.readString(),
                    v2PreviewUrl = parcel.readString(),
                    v3PreviewUrl = parcel.readString(),
                    otherPreviewUrl = parcel.readString(),
                    videoPreviewUrl = parcel.readString(),
                    subscriptTypeNew = parcel.readInt(),
                    subscriptTypeHot = parcel.readInt(),
                    chargeLevel = parcel.readString(),
                    supportHighVersion = parcel.readInt(),
                    supportLowVersion = parcel.readInt(),
                    packageUrl = parcel.readString(),
                    packageSize = parcel.readLong(),
                    resTypeId = parcel.readInt(),
                    priority = parcel.readInt(),
                    extra = parcel.readString(),
                    extraObject =
                            if (parcel.readInt() != 0) TemplateExtra.CREATOR.createFromParcel(parcel)
                            else null,
                    localPath = parcel.readString()!!,
                    groupName = parcel.readString(),
                    isNativeAd = parcel.readInt() != 0,
                    startDownload = parcel.readInt() != 0,
            )
        }

        override fun createFromParcel(parcel: Parcel): TemplateItem {

            return parseParcel(parcel)
        }

        override fun newArray(size: Int): Array<TemplateItem?> {
            return arrayOfNulls(size)
        }

    }
}
