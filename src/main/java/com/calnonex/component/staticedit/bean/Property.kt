/*
 * Carries the text styling values of a cell and moves them through Parcels. The Parcel constructor
 * reads the fields in the exact order that writeToParcel writes them, so adding or reordering a
 * field means changing both together. copy() builds a fresh Property from the current values.
 */
package com.calnonex.component.staticedit.bean

import android.os.Parcel
import android.os.Parcelable

import com.calnonex.component.base.component.static_edit.icellview.IProperty

data class Property
    (
    override var text: String,
    override val typeface: String,
    override var font: String,
    override var tracking: Float,
    override val leading: Float,
    override var lineHeight: Float,
    override val opacity: Float,
    override val gravity: String,
    override val font_color: String,
    override var font_size: Float,
    override val stroke_color: String?,
    override val stroke_size: Float,
    override val shadow_color: String,
    override val shadow_offset: Float,
    override val style: String?
) : IProperty {

    // Only stroke_color and style may come back null, and both are read without !!. Every other
    // string uses !!, so a null in any of those positions fails on read.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readFloat(),
        parcel.readString(),
        parcel.readFloat(),
        parcel.readString()!!,
        parcel.readFloat(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(typeface)
        parcel.writeString(font)
        parcel.writeFloat(tracking)
        parcel.writeFloat(leading)
        parcel.writeFloat(lineHeight)
        parcel.writeFloat(opacity)
        parcel.writeString(gravity)
        parcel.writeString(font_color)
        parcel.writeFloat(font_size)
        // A null stroke_color is written as-is, which the nullable read at the matching position
        // in the Parcel constructor accepts.
        parcel.writeString(stroke_color)
        parcel.writeFloat(stroke_size)
        parcel.writeString(shadow_color)
        parcel.writeFloat(shadow_offset)
        parcel.writeString(style)
    }

    // Passes every current value into the primary constructor. All fields are Strings or Floats,
    // so the result shares no mutable state with this instance.
    override fun copy(): IProperty {
        return Property(
            this.text,
            this.typeface,
            this.font,
            this.tracking,
            this.leading,
            this.lineHeight,
            this.opacity,
            this.gravity,
            this.font_color,
            this.font_size,
            this.stroke_color,
            this.stroke_size,
            this.shadow_color,
            this.shadow_offset,
            this.style
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
    // requires.
    companion object CREATOR : Parcelable.Creator<Property> {
        override fun createFromParcel(parcel: Parcel): Property {
            return Property(parcel)
        }

        override fun newArray(size: Int): Array<Property?> {
            return arrayOfNulls(size)
        }
    }

}
