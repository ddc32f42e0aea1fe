/*
 * Finds the bitmap for one layer, preferring the layer's highlight bitmap while it is unrecycled
 * and otherwise loading an image file from the first non-empty of three path sources.
 */
package com.calnonex.component.staticedit.extension

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.calnonex.component.staticedit.StaticEditComponentImpl
import com.calnonex.component.staticedit.StaticElementLayoutUtil

fun StaticEditComponentImpl.loadLayerBitmap(appContext: Context, layerId: String): Bitmap? {
    val layerParam = editParam.getLayerProperties(layerId)
    val layerBitmap = layerParam.highlightBitmap
    if (layerBitmap != null && !layerBitmap.isRecycled) {
        return layerBitmap
    } else {
        // A recycled or absent highlight bitmap also clears the cached thumbnail.
        layerParam.thumbnail = null
    }
    // Sources are tried in order: the background name, then the edit param's layer image path,
    // then the cell view.
    var path = layerParam.backgroundName
    if (path.isEmpty()) {
        path = editParam.getLayerImagePath(layerId)
    }
    if (path.isEmpty()) {
        // A missing target path leaves the path empty.
        path = getCellViewViaLayerId(layerId)?.getStaticElement()?.getLocalImageTargetPath() ?: ""
    }
    // If all three sources are empty, nothing is loaded and null is returned.
    if (!TextUtils.isEmpty(path)) {
        return StaticElementLayoutUtil.loadStaticBitmap(appContext, path)
    }
    return null
}
