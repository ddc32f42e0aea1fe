/*
 * Handles a decoded video frame. It converts the frame's raw data to a bitmap and rotates it when
 * the video reports a rotation. The result is written to the frame path and each bitmap is freed
 * once it is no longer needed. The element is then updated from that file in a coroutine that is
 * launched on the main thread within the view's scope.
 */
package com.calnonex.component.staticedit.view

import com.cydelor.mediacodec.decoder.ImageFrameDecoder
import com.cydelor.mediacodec.model.VideoFrame
import com.cydelor.mediacodec.util.FrameBitmapConverter
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.utils.BitmapRecycler
import com.calnonex.component.base.utils.BitmapRotator
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun StaticModelRootView.onTemplateDecoded(
    videoDecodeCoreB: ImageFrameDecoder,
    framePath: String,
    element: IStaticElement,
    pair: Pair<String, String>,
    vFrame: VideoFrame,
) {
    val bitmap = FrameBitmapConverter(context).toBitmap(vFrame.data, vFrame.width, vFrame.height)
    try {
        // Frames from rotated videos are turned upright before being saved
        if (videoDecodeCoreB.videoInfo.rotation != 0) {
            val bitWithRotate =
                BitmapRotator.rotate(bitmap, videoDecodeCoreB.videoInfo.rotation)
            // The source bitmap is recycled as soon as the rotated copy exists, because only the
            // rotated copy is saved.
            bitmap!!.recycle()
            BitmapRecycler.save(bitWithRotate, framePath)
            bitWithRotate!!.recycle()
        } else {
            BitmapRecycler.save(bitmap, framePath)
            bitmap!!.recycle()
        }

        // The launch is not awaited, so this function returns before the element is updated.
        mScope.launch { withContext(Dispatchers.Main) { applyLocalImage(element, pair, framePath) } }
    } catch (e: IOException) {
        e.printStackTrace()
    }
}
