/*
 * Starts a frame decoder on the video at firstPath and asks it for its last sampled frame. The
 * result goes to success and failure callbacks built from the same framePath, element and pair.
 */
package com.calnonex.component.staticedit.view

import android.net.Uri
import com.cydelor.common.utils.LogUtil
import com.cydelor.mediacodec.decoder.ImageFrameDecoder
import com.calnonex.component.base.component.static_edit.IStaticElement

internal fun StaticModelRootView.loadTemplateFrame(
    firstPath: String,
    framePath: String,
    element: IStaticElement,
    pair: Pair<String, String>,
) {
    // Decode the frame at the last sample time of the video at firstPath
    val decoder = ImageFrameDecoder(context)
    decoder.setDataSource(Uri.parse(firstPath))
    decoder.startDecoder()
    val lastFrameTime = decoder.lastSampleTime
    LogUtil.d("lastFrameTime", lastFrameTime)
    // The decoder itself is also handed to the success callback.
    decoder.decodeFrame(
        lastFrameTime,
        successCallback(this, decoder, framePath, element, pair),
        failedCallback(firstPath, framePath, this, element, pair)
    )
}
