package com.rendalia.selfie.statictemplate.text

import java.util.Collections

/**
 * The template's fonts by name: true once on this device, false while still to be downloaded. The
 * text panel looks up a text's font, null for a text with none, so the map takes a null key.
 */
object TextFontCache {
    private val fontStateMap: MutableMap<String, Boolean> = Collections.synchronizedMap(HashMap())

    @JvmStatic
    fun getFontStateMap(): MutableMap<String, Boolean> = fontStateMap
}
