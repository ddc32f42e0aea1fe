/*
 * Holds the settings for one animated text effect, read from JSON through the Gson @SerializedName
 * keys and passed between Android components as a Parcelable. writeToParcel flattens every
 * property into the parcel in constructor order, and CREATOR.createFromParcel reads them back in
 * that same order to rebuild the object, so the two lists must change together. Scalars are
 * written directly and the boolean is written as an int. Each of the three TextAnimators slots is
 * preceded by an int flag that tells the reader whether a nested animator body follows.
 */
package com.calnonex.text.component.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Several size, colour and layout values are kept as strings, such as textSize "0.1" and viewWidth
 * "wrap", so turning them into numbers is left to the code that uses them; the JSON keys "value"
 * and "class" land in mediaType and renderClassName.
 */
data class TextEffect(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("category")
    val category: String? = null,
    @SerializedName("priority")
    val priority: Int = 0,
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("rotation")
    val rotation: Float = 0f,
    @SerializedName("loop_mode")
    val loopMode: String = "1",
    @SerializedName("remain_duration")
    val remainDuration: Long = 1500,
    @SerializedName("view_x_gravity")
    val viewXGravity: String? = null,
    @SerializedName("view_y_gravity")
    val viewYGravity: String? = null,
    @SerializedName("view_width")
    val viewWidth: String = "wrap",
    @SerializedName("view_height")
    val viewHeight: String = "wrap",
    @SerializedName("text_font")
    val textFont: String? = null,
    @SerializedName("text_gravity")
    val textGravity: String? = null,
    @SerializedName("text_size")
    val textSize: String = "0.1",
    @SerializedName("first_color")
    val firstColor: String? = null,
    @SerializedName("second_color")
    val secondColor: String? = null,
    @SerializedName("third_color")
    val thirdColor: String? = null,
    @SerializedName("shadow_color")
    val shadowColor: String = "#000000",
    @SerializedName("padding")
    val padding: Float = 0.05f,
    @SerializedName("outline_width")
    val outlineWidth: Float = 0.04f,
    @SerializedName("paint_style")
    val paintStyle: String? = null,
    @SerializedName("shadow_offset")
    val shadowOffset: Float = 0f,
    @SerializedName("line_height_multiple")
    val lineHeightMultiple: Float = 1f,
    @SerializedName("kerning_bonus")
    val kerningBonus: Float = 0f,
    @SerializedName("blending")
    val blending: String? = null,
    @SerializedName("blur")
    val isBlur: Boolean = false,
    @SerializedName("background_line_color")
    val backgroundLineColor: String? = null,
    @SerializedName("background_margin_top")
    val backgroundMarginTop: Float = 0f,
    @SerializedName("background_margin_bottom")
    val backgroundMarginBottom: Float = 0f,
    @SerializedName("background_margin_left")
    val backgroundMarginLeft: Float = 0f,
    @SerializedName("background_margin_right")
    val backgroundMarginRight: Float = 0f,
    @SerializedName("default_alpha")
    val defaultAlpha: Float = 0f,
    @SerializedName("in_animators")
    val inAnimators: TextAnimators? = null,
    @SerializedName("out_animators")
    val outAnimators: TextAnimators? = null,
    @SerializedName("continuous_animators")
    val continuousAnimators: TextAnimators? = null,
    @SerializedName("value")
    val mediaType: String? = null,
    @SerializedName("class")
    val renderClassName: String? = null
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextEffect> {
            override fun newArray(size: Int): Array<TextEffect?> = arrayOfNulls(size)

            // Arguments are positional and must follow the write order of writeToParcel exactly;
            // swapping two floats or two strings would not fail, but it would silently put values
            // into the wrong properties. The !! reads are for properties declared non-null, so
            // writeToParcel can only have written non-null strings there. For each of the three
            // animators, the int flag is read first, and a nonzero value means a TextAnimators
            // body follows.
            override fun createFromParcel(parcel: Parcel): TextEffect = TextEffect(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readFloat(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readString(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                if (parcel.readInt() != 0) TextAnimators.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) TextAnimators.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) TextAnimators.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                parcel.readString()
            )
        }
    }

    // Zero says the parcel holds no file descriptors or other special objects.
    override fun describeContents(): Int = 0

    // flags is passed unchanged to each nested TextAnimators write.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(category)
        dest.writeInt(priority)
        dest.writeString(text)
        dest.writeFloat(rotation)
        dest.writeString(loopMode)
        dest.writeLong(remainDuration)
        dest.writeString(viewXGravity)
        dest.writeString(viewYGravity)
        dest.writeString(viewWidth)
        dest.writeString(viewHeight)
        dest.writeString(textFont)
        dest.writeString(textGravity)
        dest.writeString(textSize)
        dest.writeString(firstColor)
        dest.writeString(secondColor)
        dest.writeString(thirdColor)
        dest.writeString(shadowColor)
        dest.writeFloat(padding)
        dest.writeFloat(outlineWidth)
        dest.writeString(paintStyle)
        dest.writeFloat(shadowOffset)
        dest.writeFloat(lineHeightMultiple)
        dest.writeFloat(kerningBonus)
        dest.writeString(blending)
        // isBlur is written as 1 for true and 0 for false, and the reader treats any nonzero int
        // as true.
        dest.writeInt(if (isBlur) 1 else 0)
        dest.writeString(backgroundLineColor)
        dest.writeFloat(backgroundMarginTop)
        dest.writeFloat(backgroundMarginBottom)
        dest.writeFloat(backgroundMarginLeft)
        dest.writeFloat(backgroundMarginRight)
        dest.writeFloat(defaultAlpha)

        // The 0 or 1 marker lets the reader tell a missing animator from a present one; without it
        // the reader could not know whether the next values belong to a TextAnimators or to
        // mediaType.
        if (inAnimators == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            inAnimators.writeToParcel(dest, flags)
        }
        if (outAnimators == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            outAnimators.writeToParcel(dest, flags)
        }
        if (continuousAnimators == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            continuousAnimators.writeToParcel(dest, flags)
        }
        // These two strings come last, after the optional animator blocks, and match the final two
        // reads in createFromParcel.
        dest.writeString(mediaType)
        dest.writeString(renderClassName)
    }
}
