/*
 * Describes how a template is shown: its ratio, logic file name, image count, category, resource
 * list and optional dispersion settings, which Gson fills from JSON keys. writeToParcel and the
 * private constructor must keep the same field order. The nested DispersionBean is written after
 * an int flag that marks whether it is present.
 */
package com.melnetor.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Description: map转bean
 */
data class TemplateExtra(

    /**
     * 当前素材集合要求的模板类型
     */
    @SerializedName("videoRatio")
    var videoRatio: String?,
    /**
     * 模板表现逻辑数据文本
     */
    @SerializedName("fileName")
    var fileName: String?,
    /**
     * 模板表现需要的资源张数
     */
    @SerializedName("resImageNum")
    var resImageNum: Int,

    /**
     * 模板业务方自定义类别
     */
    @SerializedName("category")
    var category: Int,

    /**
     * 模板资源数据
     */
    @SerializedName("resDep")
    var resDep: List<String>?,
    /***
     * 打散信息
     */
    @SerializedName("dispersionCfg")
    var dispersionCfg: DispersionBean?
): Parcelable {
    /** The text a cloud style item shows (its style key for the avatar list); read from JSON only. */
    @SerializedName("text")
    var text: String? = null

    /** A cloud style item's label, style key and kind (the global cartoon list); read from JSON only. */
    @SerializedName("label")
    var label: String? = null

    @SerializedName("style")
    var style: String? = null

    @SerializedName("type")
    var type: String? = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(videoRatio)
        dest.writeString(fileName)
        dest.writeInt(resImageNum)
        dest.writeInt(category)
        dest.writeStringList(resDep)
        // A flag of 1 means the DispersionBean's float and int follow inline. A null config writes
        // only 0, so the reader knows those bytes are absent and does not read them.
        dispersionCfg?.let {
            dest.writeInt(1)
            it.writeToParcel(dest,0)
        }?: run {
            dest.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TemplateExtra> {
        override fun createFromParcel(parcel: Parcel): TemplateExtra {
            return TemplateExtra(parcel)
        }

        override fun newArray(size: Int): Array<TemplateExtra?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads follow the write order. The final flag decides between null and handing the remaining
     * bytes to DispersionBean.CREATOR.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.createStringArrayList(),
        if(parcel.readInt()==0) null else DispersionBean.CREATOR.createFromParcel(parcel)
    )


}
