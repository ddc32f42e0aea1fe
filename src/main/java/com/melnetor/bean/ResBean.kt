/*
 * Pairs a resource path with its type string, both nullable. Gson fills them from JSON keys of the
 * same name, and they cross a Parcel as two strings.
 */
package com.melnetor.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/***
 * description: 模板素材资源数据结构
 * @property path 素材路径
 * @property type 模板类型
 *
 */
data class ResBean(
    @SerializedName("path")
    var path: String?,
    @SerializedName("type")
    var type: String?
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ResBean> {
        override fun createFromParcel(parcel: Parcel): ResBean {
            return ResBean(parcel)
        }

        override fun newArray(size: Int): Array<ResBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads return the strings in write order, path then type, so a null written for either field
     * comes back as null.
     */
    private constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

}
