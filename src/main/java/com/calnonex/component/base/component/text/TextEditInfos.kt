package com.calnonex.component.base.component.text

/** A text layer the editor lists: its layer id and type. */
interface LayerInfo {
    var id: String
    var type: String
}

/** An After-Effects text layer of the editor's list; its info is the layer's view. */
typealias IAeTextEditInfo = LayerInfo

/** The view of an After-Effects text layer. */
typealias AnimationConfig = AeTextView

/** A dynamic-text layer of the editor's list, with its view. */
interface IDyTextEditInfo : LayerInfo {
    var info: DynamicText?
}
