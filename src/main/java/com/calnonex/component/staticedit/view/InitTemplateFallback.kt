/*
 * The fallback used when media-codec frame extraction fails. It decodes the first image by path,
 * saves it as the frame file and recycles it. It then launches a coroutine in the view's scope
 * that applies the frame on the main thread.
 */
package com.calnonex.component.staticedit.view

import com.cydelor.common.utils.LogUtil
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.staticedit.BitmapLoader
import com.calnonex.component.base.utils.BitmapRecycler
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun StaticModelRootView.onTemplateDecodeFailed(
    firstPath: String,
    framePath: String,
    element: IStaticElement,
    pair: Pair<String, String>,
) {
    LogUtil.log(StaticModelRootView.TAG, "mediacodec fail")
    try {
        val firstBmp = BitmapLoader.decodeBitmap(context, firstPath)
        // If decoding returns null, nothing is saved, but the element is still applied.
        firstBmp?.let {
            BitmapRecycler.save(firstBmp, framePath)
            firstBmp.recycle()
        }

        // This function does not suspend, so the main-thread step is launched rather than awaited,
        // and the function returns before it runs.
        scope.launch { withContext(Dispatchers.Main) { applyFrameImage(element, pair, framePath) } }
    } catch (e1: IOException) {
        e1.printStackTrace()
    }
}
