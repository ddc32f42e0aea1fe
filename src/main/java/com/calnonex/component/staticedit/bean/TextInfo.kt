/*
 * Holds the styling of one dynamic-text layer and passes it between components as a Parcelable.
 * writeToParcel writes the sixteen fields in constructor order and CREATOR reads them back in that
 * order. Colours and alignment stay as strings throughout, so no parsing happens here.
 * line_spacing and logo_scale default to 1f, while every other number defaults to 0f.
 */
package com.calnonex.component.staticedit.bean

import android.os.Parcel
import android.os.Parcelable
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo

/** The text of a dynamic-text layer in layout.json, in the order the text editors build it. */
data class TextInfo(
    override var font_name: String? = null,
    override var font_size: Float = 0f,
    override var line_spacing: Float = 1f,
    override var outline_width: Float = 0f,
    override var paint_style: String? = null,
    override var place_holder: String? = null,
    override var shadow_color: String? = null,
    override var shadow_offset: Float = 0f,
    override var text_alignment: String? = null,
    override var text_color: String? = null,
    override var text_spacing: Float = 0f,
    override var angle: Float = 0f,
    override var type: String? = null,
    override var logo_path: String? = null,
    override var logo_location: String? = null,
    override var logo_scale: Float = 1f
) : ITextInfo {
    /**
     * The sixteen writes fix the order CREATOR must read in; a new field needs a write here and a
     * read in the matching slot there.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(font_name)
        dest.writeFloat(font_size)
        dest.writeFloat(line_spacing)
        dest.writeFloat(outline_width)
        dest.writeString(paint_style)
        dest.writeString(place_holder)
        dest.writeString(shadow_color)
        dest.writeFloat(shadow_offset)
        dest.writeString(text_alignment)
        dest.writeString(text_color)
        dest.writeFloat(text_spacing)
        dest.writeFloat(angle)
        dest.writeString(type)
        dest.writeString(logo_path)
        dest.writeString(logo_location)
        dest.writeFloat(logo_scale)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextInfo> = object : Parcelable.Creator<TextInfo> {
            // Strings and floats alternate irregularly, so two swapped reads of the same type
            // would still succeed but fill the wrong fields. For example, swapping text_spacing
            // and angle would silently exchange their values.
            override fun createFromParcel(p: Parcel) = TextInfo(
                p.readString(), p.readFloat(), p.readFloat(), p.readFloat(), p.readString(), p.readString(),
                p.readString(), p.readFloat(), p.readString(), p.readString(), p.readFloat(), p.readFloat(),
                p.readString(), p.readString(), p.readString(), p.readFloat()
            )

            override fun newArray(size: Int): Array<TextInfo?> = arrayOfNulls(size)
        }
    }
}
