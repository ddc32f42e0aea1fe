package com.calnonex.component.staticedit.bean

import android.os.Parcel
import android.os.Parcelable
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo

/** The text of a dynamic-text layer in layout.json. */
data class TextInfo(
    override var place_holder: String? = null,
    override var line_spacing: Float = 1f,
    override var font_name: String? = null,
    override var font_size: Float = 0f,
    override var text_alignment: Int = 0,
    override var text_color: String? = null,
    override var angle: Float = 0f,
    override var logo_path: String? = null
) : ITextInfo {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(place_holder)
        dest.writeFloat(line_spacing)
        dest.writeString(font_name)
        dest.writeFloat(font_size)
        dest.writeInt(text_alignment)
        dest.writeString(text_color)
        dest.writeFloat(angle)
        dest.writeString(logo_path)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextInfo> = object : Parcelable.Creator<TextInfo> {
            override fun createFromParcel(p: Parcel) = TextInfo(
                p.readString(), p.readFloat(), p.readString(), p.readFloat(), p.readInt(), p.readString(),
                p.readFloat(), p.readString()
            )

            override fun newArray(size: Int): Array<TextInfo?> = arrayOfNulls(size)
        }
    }
}
