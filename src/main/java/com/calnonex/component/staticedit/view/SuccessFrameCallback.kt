/*
 * Turns a decoded YUV frame into a bitmap and rotates it by the video's rotation when that is
 * nonzero. It saves the result to framePath, then applies it to the cell on the main thread
 * through the view's scope.
 */
package com.calnonex.component.staticedit.view

import com.cydelor.mediacodec.convert.YuvBitmapConverter
import com.cydelor.mediacodec.decoder.ImageFrameDecoder
import com.cydelor.mediacodec.frame.DecodedFrame
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.utils.BitmapRecycler
import com.calnonex.component.base.utils.BitmapRotator
import java.io.IOException
import kotlinx.coroutines.launch

internal fun StaticModelRootView.onSuccessFrame(
    videoDecodeCoreB: ImageFrameDecoder,
    framePath: String,
    cellViewElement: IStaticElement,
    cellView: StaticModelCellView,
    vFrame: DecodedFrame,
) {
    System.currentTimeMillis()
    val oBitmap = YuvBitmapConverter(context).convert(vFrame.data, vFrame.width, vFrame.height)
    try {
        // With a rotation of 90, a rotated copy is made and the unrotated source is recycled
        // before saving, since only the copy is written.
        if (videoDecodeCoreB.videoInfo.rotation != 0) {
            val bitmap = BitmapRotator.rotate(oBitmap, videoDecodeCoreB.videoInfo.rotation)
            oBitmap!!.recycle()
            BitmapRecycler.saveBitmap(bitmap, framePath)
            bitmap!!.recycle()
        } else {
            BitmapRecycler.saveBitmap(oBitmap, framePath)
            oBitmap!!.recycle()
        }
        scope.launch {
            withMainSuccessLayerFrame(cellViewElement, framePath, cellView)
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
}
