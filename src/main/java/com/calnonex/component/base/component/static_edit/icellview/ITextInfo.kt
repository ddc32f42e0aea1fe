package com.calnonex.component.base.component.static_edit.icellview

import android.os.Parcelable

/** The text a dynamic-text layer shows, with its style and logo, as layout.json keeps it. */
interface ITextInfo : Parcelable {
    var font_name: String?
    var font_size: Float
    var line_spacing: Float
    var outline_width: Float
    var paint_style: String?
    var place_holder: String?
    var shadow_color: String?
    var shadow_offset: Float
    var text_alignment: String?
    var text_color: String?
    var text_spacing: Float
    var angle: Float
    var type: String?
    var logo_path: String?
    var logo_location: String?
    var logo_scale: Float
}
