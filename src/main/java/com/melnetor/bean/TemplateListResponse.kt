/*
 * Top-level JSON envelope read by Gson, where keys c, m and d map to code, message and data. The
 * private setters mean only reflection-based parsing fills them; otherwise they stay 0 and null.
 */
package com.melnetor.bean

import com.google.gson.annotations.SerializedName

class TemplateListResponse(){

    @SerializedName("c")
    var code: Int = 0
        private set

    @SerializedName("m")
    var message: String? = null
        private set

    @SerializedName("d")
    var data: TemplateListResource? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TemplateListResponse) return false

        if (code != other.code) return false
        if (message != other.message) return false
        if (data != other.data) return false

        return true
    }

    /**
     * Combines the same fields equals uses, with null parts counting as 0.
     */
    override fun hashCode(): Int {
        var result = code
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TemplateListResponse(code=$code, message=$message, data=$data)"
    }
}
