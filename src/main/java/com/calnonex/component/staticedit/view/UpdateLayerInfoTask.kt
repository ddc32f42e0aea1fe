/*
 * Builds a frame decoder over firstPath, starts it and requests one frame. The decoder, framePath,
 * element and cell view go to the success and failure callbacks made by createSuccessCallback and
 * createFailedCallback.
 */
package com.calnonex.component.staticedit.view

import android.net.Uri
import com.cydelor.mediacodec.decoder.ImageFrameDecoder
import com.calnonex.component.base.component.static_edit.IStaticElement

/**
 * Decodes a frame of the video at [firstPath] and passes it on to the success or failure callback.
 */
class UpdateLayerInfoTask(private val view: StaticModelRootView, private val firstPath: String, private val framePath: String, private val cellViewElement: IStaticElement, private val cellView: StaticModelCellView) {

    operator fun invoke() {
        val decoder = ImageFrameDecoder(view.context)
        decoder.setDataSource(Uri.parse(firstPath))
        decoder.startDecoder()
        // Decoding at the decoder's last sample time means the frame passed on is the final one it
        // reports.
        val lastSampleTime = decoder.lastSampleTime
        System.currentTimeMillis()
        decoder.decodeFrame(lastSampleTime, createSuccessCallback(view, decoder, framePath, cellViewElement, cellView), createFailedCallback(firstPath,framePath,view,cellViewElement,cellView))
    }
}
