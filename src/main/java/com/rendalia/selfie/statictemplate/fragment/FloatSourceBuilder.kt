/*
 * Holds one layer's root directory, thumbnail, foreground and background paths and an optional
 * thumbnail bitmap, with private layer and source ids.
 */
package com.rendalia.selfie.statictemplate.fragment

import android.graphics.Bitmap

data class FloatSourceBuilder(
    private val layerId: String,
    var rootPathDir: String,
    var thumbPath: String,
    var foregroundPath: String,
    var backgroundPath: String,
    var thumb: Bitmap? = null,
    private val selectSourceId: String = "",
){
}
