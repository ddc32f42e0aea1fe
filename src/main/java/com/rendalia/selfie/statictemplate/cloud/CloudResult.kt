/*
 * Holds the outcome of a cloud operation: an output path from fromPath or an error message from
 * fromError, compared by both fields.
 */
package com.rendalia.selfie.statictemplate.cloud

class CloudResult(val path: String?, val error: String?) {
    companion object {
        fun fromError(error: String) =
            CloudResult(null, error)

        fun fromPath(path: String) =
            CloudResult(path, null)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CloudResult) return false

        if (path != other.path) return false
        if (error != other.error) return false

        return true
    }

    /**
     * Combines both fields with the 31 multiplier, a null counting as 0, consistent with equals.
     */
    override fun hashCode(): Int {
        var result = path?.hashCode() ?: 0
        result = 31 * result + (error?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "CloudResult(path=$path, error=$error)"
}
