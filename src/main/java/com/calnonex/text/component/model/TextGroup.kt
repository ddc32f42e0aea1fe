/*
 * Model of a group of text layers plus direction, loop and version strings, with equality and
 * hashing over all four fields so groups compare by content.
 */
package com.calnonex.text.component.model

class TextGroup {
    lateinit var direct: String
    lateinit var layers: List<TextLayer>
    lateinit var loop: String
    lateinit var version: String

    /**
     * Every field is lateinit, so comparing or hashing a group before all four are assigned
     * throws.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextGroup) return false

        if (direct != other.direct) return false
        // List equality compares each TextLayer in order through TextLayer.equals.
        if (layers != other.layers) return false
        if (loop != other.loop) return false
        if (version != other.version) return false

        return true
    }

    override fun hashCode(): Int {
        var result = direct.hashCode()
        result = 31 * result + layers.hashCode()
        result = 31 * result + loop.hashCode()
        result = 31 * result + version.hashCode()
        return result
    }

    override fun toString(): String {
        return "DyTextGroup(direct=$direct, layers=$layers, loop=$loop, version=$version)"
    }


}
