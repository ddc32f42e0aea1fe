/*
 * The surface the frame decoder renders into on API 21 and below, and the bitmap read back from
 * it: an ImageReader of RGBA frames the size of the video.
 */
package com.cydelor.mediacodec.decoder

import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.media.ImageReader
import android.view.Surface
import java.io.IOException

class VideoFrameReader(private val width: Int, private val height: Int) {
    private val reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
    private var enabled = false

    val surface: Surface get() = reader.surface

    /** Drops a frame still waiting from an earlier read. */
    fun prepare() {
        reader.acquireLatestImage()?.close()
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /** The latest frame rendered into the surface; null while disabled. */
    @Throws(IOException::class)
    fun readBitmap(): Bitmap? {
        if (!enabled) return null
        val image = reader.acquireLatestImage() ?: throw IOException("no frame rendered")
        try {
            val plane = image.planes[0]
            val bitmap = Bitmap.createBitmap(plane.rowStride / plane.pixelStride, height, Bitmap.Config.ARGB_8888)
            bitmap.copyPixelsFromBuffer(plane.buffer)
            return Bitmap.createBitmap(bitmap, 0, 0, width, height)
        } finally {
            image.close()
        }
    }
}
