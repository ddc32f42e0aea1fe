package com.calnonex.component.base.component.static_edit.icellview

import android.os.Parcelable

/** The text a dynamic-text layer shows, with its style. */
interface ITextInfo : Parcelable {
    var place_holder: String?
    var line_spacing: Float
    var font_name: String?
    var font_size: Float
    var text_alignment: Int
    var text_color: String?
    var angle: Float
    var logo_path: String?
}
