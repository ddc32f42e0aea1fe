package com.rendalia.selfie.statictemplate.text

import java.util.concurrent.ConcurrentHashMap

/** The template's fonts by name: true once on this device, false while still to be downloaded. */
object TextFontCache {
    private val fontStateMap: MutableMap<String, Boolean> = ConcurrentHashMap()

    @JvmStatic
    fun getFontStateMap(): MutableMap<String, Boolean> = fontStateMap
}
