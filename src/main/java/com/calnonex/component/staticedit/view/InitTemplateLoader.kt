/*
 * A suspending path that decodes the first image with the view's context and stores it at the
 * frame path. It then frees the bitmap and switches to the main thread to apply that frame file to
 * the element.
 */
package com.calnonex.component.staticedit.view

import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.staticedit.BitmapLoader
import com.calnonex.component.base.utils.BitmapRecycler
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun StaticModelRootView.loadTemplateFrame(
    firstPath: String,
    framePath: String,
    element: IStaticElement,
    pair: Pair<String, String>,
) {
    val bmp = BitmapLoader.loadBitmap(context, firstPath)
    try {
        // A null decode skips saving, but the element is still applied with framePath.
        bmp?.let {
            BitmapRecycler.save(bmp, framePath)
            bmp.recycle()
        }
        withContext(Dispatchers.Main) { applyFrameImage(element, pair, framePath) }
    } catch (e: IOException) {
        e.printStackTrace()
    }
}
