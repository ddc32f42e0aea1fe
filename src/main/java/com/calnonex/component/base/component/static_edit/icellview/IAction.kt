package com.calnonex.component.base.component.static_edit.icellview

import android.os.Parcelable

/** An effect that a layer's actions list asks for (filter, segment, bokeh...). */
interface IAction : Parcelable {
    var type: String?
    var params: MutableMap<String, Any?>?
    var path: String?
    var bokehType: Int
    var intensity: Float
    /** "0" for a female figure, else male (the muscle style). */
    var gender: String?
    /** The split colours' hue angle, hue spread and kept colour. */
    var angle: Float?
    var spread: Float?
    var color: Float?
    /** The cloud algorithm a style action names, and the request path it is sent to. */
    var algoName: String?
    var cloudalgoPath: String?

    /** A copy that the caller keeps apart from the layer's own action. */
    fun copy(): IAction
}
