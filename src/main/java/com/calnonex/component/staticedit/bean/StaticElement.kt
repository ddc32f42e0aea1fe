package com.calnonex.component.staticedit.bean

import android.os.Parcel
import android.os.Parcelable
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.icellview.ILayer

/** One media element of a story: its layer and the photo chosen for it. */
data class StaticElement(
    override var layer: ILayer? = null,
    override var localImageSrcPath: String? = null,
    override var localImageTargetPath: String? = null,
    override var engineImgPath: String? = null,
    override var aspectRatio: Float = 0f
) : IStaticElement {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(layer, flags)
        dest.writeString(localImageSrcPath)
        dest.writeString(localImageTargetPath)
        dest.writeString(engineImgPath)
        dest.writeFloat(aspectRatio)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StaticElement> = object : Parcelable.Creator<StaticElement> {
            override fun createFromParcel(p: Parcel) = StaticElement(
                p.readParcelable(StaticElement::class.java.classLoader), p.readString(), p.readString(),
                p.readString(), p.readFloat()
            )

            override fun newArray(size: Int): Array<StaticElement?> = arrayOfNulls(size)
        }
    }
}
