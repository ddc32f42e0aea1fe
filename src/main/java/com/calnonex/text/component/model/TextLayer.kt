/*
 * Model of a single layer within a text group; equality and hashing use all five fields, so equal
 * layers match inside lists and as map keys.
 */
package com.calnonex.text.component.model

class TextLayer {
    var index = 0
    lateinit var path: String
    var ref = 0
    var scale = 0f
    lateinit var type: String


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextLayer) return false

        if (index != other.index) return false
        if (path != other.path) return false
        if (ref != other.ref) return false
        // compareTo instead of == makes NaN equal to NaN and 0.0f differ from -0.0f, consistent
        // with toBits in hashCode.
        if (scale.compareTo(other.scale) != 0) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = index
        // path and type are lateinit, so hashing before they are set throws.
        result = 31 * result + path.hashCode()
        result = 31 * result + ref
        result = 31 * result + scale.toBits()
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        return "Layer(idx=$index, path=$path, ref=$ref, scale=$scale, type=$type)"
    }


}
