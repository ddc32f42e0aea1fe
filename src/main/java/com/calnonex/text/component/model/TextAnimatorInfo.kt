/*
 * Describes one text animation: its type, duration and start time in ms, reverse flag, from and to
 * values, blink count, sweep direction, optional interpolator and parent-delay flag. Gson fills it
 * through the SerializedName keys, and Android moves it through a Parcel, so the parcel
 * constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.calnonex.text.component.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TextAnimatorInfo(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("duration")
    val duration: Long = 500,//动画执行的时长，单位：ms
    @SerializedName("startTime")
    val startTime: Long = 0, //动画的开始的时间，单位：ms
    @SerializedName("reverse")
    val reverse: Int = 0, //0:不反转动画  1:再次播放时反转动画
    @SerializedName("from")
    val from: Float = 0f,//动画起始点的值，如果是缩放则：1.0为原大小，大于1.0放大，小于1.0缩小
    @SerializedName("to")
    val to: Float = 0f,//动画结束点的值，如果是缩放则：1.0为原大小，大于1.0放大，小于1.0缩小
    @SerializedName("blinks")
    val blinks: Int = 1,//闪烁的次数
    @SerializedName("direction")
    val direction: String = "",//扫动的方向(LEFT_TO_RIGHT,RIGHT_TO_LEFT,TOP_TO_BOTTOM,BOTTOM_TO_TOP)
    @SerializedName("interpolator")
    val interpolator: TextInterpolator? = null,//插值器
    @SerializedName("include_parent_delay")
    val includeParentDelay: Int = 0 //动画的开始时间是否包含图层的startTime

) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them; direction is unwrapped with !!, so
     * a null string at that position throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else TextInterpolator.CREATOR.createFromParcel(parcel),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeLong(duration)
        parcel.writeLong(startTime)
        parcel.writeInt(reverse)
        parcel.writeFloat(from)
        parcel.writeFloat(to)
        parcel.writeInt(blinks)
        parcel.writeString(direction)
        // Writes the presence flag that the parcel constructor checks: 0 alone for null, or 1
        // followed by the interpolator's own fields.
        if (interpolator == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            interpolator.writeToParcel(parcel, flags)
        }
        parcel.writeInt(includeParentDelay)
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the Parcelable creator through the static CREATOR field, which this named
     * companion provides; newArray returns an array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<TextAnimatorInfo> {
        override fun createFromParcel(parcel: Parcel): TextAnimatorInfo {
            return TextAnimatorInfo(parcel)
        }

        override fun newArray(size: Int): Array<TextAnimatorInfo?> {
            return arrayOfNulls(size)
        }
    }

}
