package com.calnonex.component.base.component.static_edit.icellview

import android.os.Parcelable

/**
 * One layer of a template's layout.json.
 */
interface ILayer : Parcelable {
    var refs: MutableList<IRef>?
    var blend: Int
    var content_constraints: FloatArray?
    var editable: Int
    var id: String
    var type: String?
    var path: String?
    var start: Long
    var duration: Long
    var actions: MutableList<IAction>?
    var res_path: String?
    var text_info: ITextInfo?
    var property: IProperty?
    var constraints: FloatArray?
    var subtype: String?
    var rotation: Float
    var name: String?
    var index: Int

    /** 1 when the layer shows another layer's photo (an "image" ref), else 0. */
    val refType: Int
        get() = if (refs?.any { it.type == "image" } == true) 1 else 0

    fun copy(): ILayer
}
