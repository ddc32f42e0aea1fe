package com.calnonex.component.base.component.static_edit.icellview

import android.os.Parcelable

/** A layer's reference to another layer, with the constraints of both contents. */
interface IRef : Parcelable {
    val content_constraints: FloatArray?
    val id: String?
    val ref_content_constraints: FloatArray?
    val type: String?

    fun copy(): IRef
}
