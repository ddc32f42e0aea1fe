/*
 * Holds the text, font, spacing, colour, stroke and shadow settings that ILayer.property points
 * to. Only text, font, tracking, lineHeight and font_size can be reassigned, and stroke_color and
 * style are the only nullable values.
 */
package com.calnonex.component.base.component.static_edit.icellview

import android.os.Parcelable

/** Text properties of a text layer. */
interface IProperty : Parcelable {
    var text: String
    val typeface: String
    var font: String
    var tracking: Float
    val leading: Float
    var lineHeight: Float
    val opacity: Float
    val gravity: String
    val font_color: String
    var font_size: Float
    val stroke_color: String?
    val stroke_size: Float
    val shadow_color: String
    val shadow_offset: Float
    val style: String?

    fun copy(): IProperty
}
