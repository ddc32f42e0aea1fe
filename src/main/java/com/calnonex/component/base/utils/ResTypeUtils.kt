package com.calnonex.component.base.utils

/** Reads values out of the resource server's texts. */
object ResTypeUtils {
    /**
     * The text after [marker] up to the next quote, e.g. `Lato` for the marker `en":"` in
     * `{"en":"Lato"}`; null when the marker or the closing quote is missing.
     */
    @JvmStatic
    fun extractValue(marker: String, text: String): String? {
        val start = text.indexOf(marker)
        if (start < 0) return null
        val from = start + marker.length
        val end = text.indexOf('"', from)
        return if (end < 0) null else text.substring(from, end)
    }
}
