/*
 * Helpers of the frame decoder: reading a video's info from its metadata, choosing the sample
 * time to decode, and turning a bitmap read back from a surface into NV21 bytes.
 */
package com.cydelor.mediacodec.util

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.cydelor.codecsdk.base.util.YuvImageUtil
import com.cydelor.mediacodec.model.VideoInfo

object BitmapConverter {

    /** Fills [info] from the metadata of the video at [uri]; values it can't read stay as they are. */
    fun readVideoInfo(context: Context, uri: Uri, info: VideoInfo) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
            fun read(key: Int) = retriever.extractMetadata(key)?.toDoubleOrNull()
            read(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.let { info.width = it.toInt() }
            read(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.let { info.height = it.toInt() }
            read(MediaMetadataRetriever.METADATA_KEY_DURATION)?.let { info.duration = it.toLong() }
            read(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.let { info.rotation = it.toInt() }
            read(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE)?.takeIf { it >= 1 }
                ?.let { info.frameRate = it.toInt() }
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } finally {
            retriever.release()
        }
    }

    /** Of a sample time and the next one, the one nearer to [target] (the earlier one on a tie). */
    fun interpolateTime(sampleTime: Long, nextSampleTime: Long, target: Long): Long =
        if (Math.abs(nextSampleTime - target) < Math.abs(sampleTime - target)) nextSampleTime else sampleTime

    /** [location] in microseconds, kept within 0 and the duration [durationUs] when that is known. */
    fun toFrameTime(location: Long, durationUs: Long): Long =
        if (durationUs > 0) location.coerceIn(0, durationUs) else Math.max(location, 0)

    /** The bitmap scaled to width x height as NV21 bytes, or null for no bitmap. */
    fun convert(bitmap: Bitmap?, width: Int, height: Int): ByteArray? {
        if (bitmap == null) return null
        val scaled = Bitmap.createScaledBitmap(bitmap, width, height, true)
        val pixels = IntArray(width * height)
        scaled.getPixels(pixels, 0, width, 0, 0, width, height)
        // YuvImageUtil takes pixels as read back from GL (0xAABBGGRR): red and blue swap places.
        for (i in pixels.indices) {
            val c = pixels[i]
            pixels[i] = (c and 0xff00ff00.toInt()) or ((c shr 16) and 0xff) or ((c and 0xff) shl 16)
        }
        return YuvImageUtil.argbToYuvBytes(pixels, width, height)
    }
}
