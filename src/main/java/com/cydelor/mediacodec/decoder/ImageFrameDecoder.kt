/*
 * Decodes video frames into byte arrays, choosing the method by API level. Above API 21 the codec
 * is configured with no output surface, so each output buffer can be read as an Image; toYuvBytes
 * then repacks its planes into the Y plane followed by interleaved VU. On API 21 and below the
 * codec renders into the surface of a VideoFrameReader, and the bitmap read back from it is
 * converted by BitmapConverter. onDecoderConfigured must run before renderOutputBuffer, because
 * the older path creates frameReader there.
 */
package com.cydelor.mediacodec.decoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Build
import com.cydelor.mediacodec.model.DecodedFrame
import com.cydelor.mediacodec.util.BitmapConverter
import java.io.IOException

class ImageFrameDecoder(context: Context): VideoDecodeCore(context) {
    override fun onFrameDecoded(pts: Long, duration: Long) {
    }

    override fun onFrameRendered(pts: Long, duration: Long) {
    }

    override fun onDecoderConfigured(decoder: MediaCodec, format: MediaFormat) {
        // getOutputImage returns null when the codec renders to a surface, so the newer path must
        // leave the surface out; the older path instead hands decoded frames to the reader's
        // surface.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            decoder.configure(format, null, null, 0)
        } else {
            frameReader = VideoFrameReader(videoInfo.width, videoInfo.height)
            decoder.configure(format, frameReader!!.surface, null, 0)
        }
    }

    override fun renderOutputBuffer(decoder: MediaCodec, index: Int): DecodedFrame {
        var frame: DecodedFrame
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            val image = decoder.getOutputImage(index)
            frame = DecodedFrame(videoInfo.width, videoInfo.height, 3)
            frame.data = toYuvBytes(image!!)
        } else {
            // The reader is prepared and enabled before every read. If readBitmap throws, the
            // error is only printed and the converter receives a null bitmap.
            frameReader!!.prepare()
            frameReader!!.setEnabled(true)
            var bitmap: Bitmap? = null
            try {
                bitmap = frameReader!!.readBitmap()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            frame = DecodedFrame(videoInfo.width, videoInfo.height, 3)
            frame.data = BitmapConverter.convert(bitmap, videoInfo.width, videoInfo.height)
        }
        return frame
    }

    companion object {
        /**
         * Copies the cropped planes of [image] into one byte array: the Y plane first, followed by
         * the V and U samples interleaved (YYYYYYYYVUVU).
         *
         * The total length = crop width * crop height * bitsPerPixel(imageFormat) / 8
         */
        private fun toYuvBytes(image: Image): ByteArray {
            val crop: Rect = image.cropRect
            val format: Int = image.format
            val width: Int = crop.width()
            val height: Int = crop.height()
            val planes: Array<Image.Plane> = image.planes
            // For a 640x480 crop in a 12-bit format this is 640*480*12/8 = 460800 bytes: 307200 Y
            // bytes plus 76800 for each of the two quarter-size chroma planes.
            val data = ByteArray(width * height * ImageFormat.getBitsPerPixel(format) / 8)
            // This scratch row is sized from the Y plane's stride and also holds chroma rows. A
            // 320-sample row with pixel stride 2 needs (320-1)*2+1 = 639 bytes.
            val rowData = ByteArray(planes[0].rowStride)
            var channelOffset = 0
            var outputStride = 1
            for (i in planes.indices) {
                when (i) {
                    0 -> {
                        channelOffset = 0
                        outputStride = 1
                    }
                    1 -> {
                        // Plane 1 lands on odd offsets after the Y block and plane 2 on even ones,
                        // so plane 2 leads each pair. For a 4x2 crop, Y fills 0..7, plane 2 fills
                        // 8 and 10, and plane 1 fills 9 and 11.
                        channelOffset = width * height + 1
                        outputStride = 2
                    }
                    2 -> {
                        channelOffset = width * height
                        outputStride = 2
                    }
                }

                val buffer = planes[i].buffer
                val rowStride = planes[i].rowStride
                val pixelStride = planes[i].pixelStride
                // Chroma planes are subsampled by two in both directions, so their size and the
                // crop origin are both halved. A crop left of 10 becomes chroma column 5.
                val shift = if (i == 0) 0 else 1
                val w = width shr shift
                val h = height shr shift
                buffer.position(rowStride * (crop.top shr shift) + pixelStride * (crop.left shr shift))
                for (row in 0 until h) {
                    var length: Int
                    // When samples are packed and the output is contiguous, a whole row is copied
                    // in one bulk read.
                    if (pixelStride == 1 && outputStride == 1) {
                        length = w
                        buffer[data, channelOffset, length]
                        channelOffset += length
                    } else {
                        // This reads from the first sample to the last sample of the row and skips
                        // the trailing padding. With w=4 and pixelStride=2 it reads 7 bytes, and
                        // samples come from indices 0, 2, 4 and 6.
                        length = (w - 1) * pixelStride + 1
                        buffer[rowData, 0, length]
                        for (col in 0 until w) {
                            data[channelOffset] = rowData[col * pixelStride]
                            channelOffset += outputStride
                        }
                    }
                    // The buffer may end right after the last row's samples, so the jump over row
                    // padding is skipped after the final row. Otherwise it would move past the
                    // buffer's limit.
                    if (row < h - 1) {
                        buffer.position(buffer.position() + rowStride - length)
                    }
                }
            }
            return data
        }
    }
}
