/*
 * Decodes single video frames at requested positions with MediaExtractor and MediaCodec;
 * subclasses configure the codec and turn output buffers into DecodedFrame objects. Call
 * setDataSource first, which reads the video info, selects the first video track and resets state,
 * then startDecoder, then decodeFrame for each position. decodeFrame picks a target sample time,
 * seeks to the preceding sync frame and flushes the codec. It then repeats decodeStep, which feeds
 * at most one sample and drains at most one output buffer per call, until a buffer stamped with
 * the target time arrives. The EOS flags, seekTimeUs and bufferInfo are shared across these calls.
 */
package com.cydelor.mediacodec.decoder

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import android.util.Log
import com.cydelor.common.utils.LogUtil
import com.cydelor.mediacodec.model.DecodedFrame
import com.cydelor.mediacodec.model.VideoInfo
import com.cydelor.mediacodec.util.BitmapConverter
import java.io.IOException
import java.nio.ByteBuffer

abstract class VideoDecodeCore(mContext: Context) {
    private val context: Context
    private var videoUri: Uri? = null
    private var extractor: MediaExtractor? = null
    private var bufferInfo: MediaCodec.BufferInfo? = null
    private var decoder: MediaCodec? = null
    /**
     * Stays -1 until prepareExtractor finds a video track; startDecoder and decodeStep read it.
     */
    private var trackIndex: Int = -1

    @JvmField
    var frameReader: VideoFrameReader? = null

    /**
     * The target presentation time in microseconds, set by decodeFrame. While it is nonzero,
     * decodeStep converts only the output buffer whose time equals it exactly.
     */
    private var seekTimeUs: Long = 0

    private var frameIndex: Int = 0
    private var frameNumber: Int = -1
    /**
     * Set once the end-of-stream input buffer is queued, so no more samples are fed. reset and
     * seekToTarget clear it together with outputEos.
     */
    private var inputEos: Boolean = false

    @Volatile
    private var outputEos: Boolean = false
    private var finished: Boolean = false

    /**
     * When true, decodeUntilOneVideoFrame stops after the current step.
     */
    @Volatile
    private var cancelled: Boolean = false

    @JvmField
    var videoInfo: VideoInfo = VideoInfo()

    init {
        context = mContext
    }

    /**
     * A null uri is logged, and nothing else changes. If no video track is found, the method
     * returns before bufferInfo is created and the state is reset.
     */
    fun setDataSource(uri: Uri?) {
        if (null == uri) {
            LogUtil.error(TAG, "load resource error. video uri path is null!")
            return
        }
        videoUri = uri
        loadVideoInfo(uri)
        trackIndex = prepareExtractor()
        if (trackIndex < 0) {
            return
        }
        bufferInfo = MediaCodec.BufferInfo()
        reset()
    }

    fun startDecoder() {
        // A running codec is kept, so repeated calls do nothing. An exception is printed, any
        // created codec is released, decoder is left null and decodeStep reports
        // DECODE_STATUS_STOP.
        if (decoder != null) return
        try {
            //获取编码信息
            val trackFormat: MediaFormat = extractor!!.getTrackFormat(trackIndex)
            //设置解码器
            decoder = MediaCodec.createDecoderByType(trackFormat.getString(MediaFormat.KEY_MIME)!!)
            // The subclass hook is where the codec gets configured, because MediaCodec.start
            // requires a configured codec.
            onDecoderConfigured(decoder!!, trackFormat)
            //启动解码器
            decoder!!.start()
            LogUtil.info(TAG, "videoDecoder is starting")
        } catch (e: Exception) {
            e.printStackTrace()
            decoder?.release()
            decoder = null
        }
    }

    /**
     * Returns the first track whose MIME starts with the prefix, so "video/avc" matches "video/",
     * or -1 when no track matches.
     */
    private fun findTrack(extractor: MediaExtractor, s: String?): Int {
        val trackCount = extractor.trackCount
        for (i in 0 until trackCount) {
            val format: MediaFormat = extractor.getTrackFormat(i)
            val mime: String = format.getString(MediaFormat.KEY_MIME)!!
            if (mime.startsWith(s!!)) {
                LogUtil.debug(
                    TAG, "Extractor selected track $i ($mime): $format"
                )
                return i
            }
        }
        return -1
    }

    /**
     * Clears only the per-pass counters and flags; the codec and the extractor position are left
     * as they are.
     */
    protected fun reset() {
        frameIndex = 0
        frameNumber = -1
        inputEos = false
        outputEos = false
        finished = false
    }

    private fun loadVideoInfo(uri: Uri) {
        BitmapConverter.readVideoInfo(context, uri, videoInfo)
    }

    /**
     * 通过 mediaExtrator 获取媒体信息，并提取视频轨道
     */
    private fun prepareExtractor(): Int {
        // Each setDataSource call creates a fresh extractor. An IOException is logged, and -1 is
        // returned.
        extractor = MediaExtractor()
        var trackIndex = -1
        try {
            extractor!!.setDataSource(context, videoUri!!, null)
            trackIndex = findTrack(extractor!!, "video/")
            if (trackIndex >= 0) {
                extractor!!.selectTrack(trackIndex)
            }
        } catch (ioe: IOException) {
            LogUtil.error(TAG, "internalPrepareVideo exception: $ioe")
        }
        return trackIndex
    }

    protected abstract fun onFrameDecoded(decodeTime: Long, sampleTime: Long)

    protected abstract fun onFrameRendered(decodeTime: Long, sampleTime: Long)

    protected abstract fun onDecoderConfigured(decoder: MediaCodec, format: MediaFormat)

    /** 是否已完成解码单帧准备 */
    private fun isDecoderReady(): Boolean {
        return extractor != null && decoder != null
    }

    /** 获取 decoder 对应的视频帧信息 */
    private fun getValidSampleTime(time: Long): Long {
        Log.d("getValidSampleTime", "time ${'$'}time")
        // Seeks to the sync sample at or before time, then advances one sample at a time, folding
        // each next timestamp into sampleTime through BitmapConverter.interpolateTime. It stops at
        // end of stream or at the first sample at or past maxTime. For time 5,000,000 µs, the scan
        // ends at a sample of 7,000,000 µs or later. The extractor is left past the target, and
        // seekToTarget seeks again.
        extractor!!.seekTo(time, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        var sampleTime = extractor!!.sampleTime
        // 2000 * 1000 µs is a 2-second window past the target.
        val maxTime = time + 2000 * 1000
        var i = 0
        //                获取key-frame之后的 非key-frame 帧的时间
        while (true) {
            if (i != 0) {
                Log.d("getValidSampleTime", "final time is  $sampleTime")
                break
            }
            extractor!!.advance()
            val nextSampleTime = extractor!!.sampleTime
            Log.d("getValidSampleTime", "advance $nextSampleTime")
            i = 1
            if (nextSampleTime == -1L) {
                continue
            }
            sampleTime = BitmapConverter.interpolateTime(sampleTime, nextSampleTime, time)
            if (nextSampleTime < maxTime) {
                i = 0
            }
        }
        return sampleTime
    }

    /** 初始化 seek 位置 */
    private fun seekToTarget(): Long {
        // Returns -1 when the codec or extractor is missing or the target is negative; decodeFrame
        // ignores the returned value.
        if (!isDecoderReady() || seekTimeUs < 0) {
            return -1
        }
        // Seeks 1000 µs before the target, to the previous sync frame, so decoding restarts from a
        // frame that needs no earlier references. A target of 3,000,000 µs seeks from 2,999,000
        // µs.
        extractor!!.seekTo(seekTimeUs - 1 * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        val decodeTime: Long
        var videoSampleTime: Long
        if (decoder != null) {
            // Flushing discards buffers from the old position, and clearing both EOS flags lets
            // decodeStep feed input again.
            flushDecoder()
            inputEos = false
            outputEos = false
        }
        videoSampleTime = extractor!!.sampleTime / 1000
        // This is the time of the last output before the seek, used only for logging.
        decodeTime = bufferInfo!!.presentationTimeUs / 1000
        LogUtil.debug(
            TAG,
            "target seek time: $seekTimeUs, seekTo sample time: $videoSampleTime, decode time: $decodeTime"
        )
        return videoSampleTime
    }

    private fun flushDecoder() {
        decoder?.run {
            try {
                flush()
            } catch (e: Exception) {
                LogUtil.error(TAG, "flush exception: " + e.message)
            }
        }
    }

    fun decodeFrame(
        location: Long,
        success: (decodedFrame: DecodedFrame) -> Unit,
        failed: (time: Long, t: Throwable) -> Unit
    ) {
        // location and duration * 1000 go through BitmapConverter.toFrameTime, and
        // getValidSampleTime refines the result into the microsecond target.
        seekTimeUs = getValidSampleTime(BitmapConverter.toFrameTime(location, videoInfo.duration * 1000))
        seekToTarget()
        var i = 0
        // The loop exits on a drained buffer whose presentation time equals seekTimeUs exactly,
        // when the codec or extractor is missing, or when output reaches EOS.
        while (i == 0) {
            decodeUntilOneVideoFrame(success, failed)
            if (bufferInfo == null) {
                LogUtil.debug(TAG, "mVideoBufferInfo is null")
            }
            if (bufferInfo != null && bufferInfo!!.presentationTimeUs == seekTimeUs) {
                i = 1
            }
            if (!isDecoderReady() || outputEos) {
                i = 1
            }
        }
    }


    private fun decodeUntilOneVideoFrame(
        success: (decodedFrame: DecodedFrame) -> Unit,
        failed: (time: Long, t: Throwable) -> Unit
    ) {
        val startTime = System.currentTimeMillis()
        var decodeStatus = 0
        var i = 0
        // The loop runs until decodeStep returns a non-zero status, output reaches EOS, the task
        // is cancelled, or more than 500 ms pass. On a timeout, failed receives the elapsed
        // milliseconds.
        while (i == 0) {
            decodeStatus = decodeStep(success, failed)
            LogUtil.debug(TAG, "decodeStatus: $decodeStatus")
            // Only DECODE_STATUS_NONE (0) means "try again". DECODING, FINISHED, OTHER and STOP
            // all end this round.
            i = if (decodeStatus != 0) {
                1
            } else 0
            if (outputEos || cancelled) {
                i = 1
            }
            val currentSystemTime = System.currentTimeMillis()
            if (currentSystemTime - startTime > 500) { //防止一帧的采样时间超时跳出
                failed(currentSystemTime - startTime, Throwable("null bitmap"))
                LogUtil.error(
                    TAG,
                    "跌入死循环 decodeUntilOneVideoFrame costTime:" + (currentSystemTime - startTime)
                )
                i = 1
            }
        }
    }

    private fun decodeStep(
        success: (decodedFrame: DecodedFrame) -> Unit,
        failed: (time: Long, t: Throwable) -> Unit
    ): Int {
        // STOP means setDataSource or startDecoder has not left both an extractor and a codec.
        if (!isDecoderReady()) {
            LogUtil.error(TAG, "mediaCodec decoder is inValid, self:${hashCode()}")
            return DECODE_STATUS_STOP
        }
        var decodeStatus = DECODE_STATUS_NONE
        var decoderStatus = 0
        var doRender = false
        try {
            // 向 decoder 输入 data
            if (!inputEos) {
                val inputBufferIndex = decoder!!.dequeueInputBuffer(TIMEOUT_US)
                if (inputBufferIndex >= 0) {
                    val inputBuffer: ByteBuffer
                    // API 21 and later fetch the buffer by index; older versions index the
                    // inputBuffers array.
                    inputBuffer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        decoder!!.getInputBuffer(inputBufferIndex)!!
                    } else {
                        decoder!!.inputBuffers[inputBufferIndex]
                    }
                    val sampleSize = extractor!!.readSampleData(inputBuffer, 0)
                    val decodeTime = extractor!!.sampleTime / 1000
                    LogUtil.debug(TAG, "decode sample time: $decodeTime")
                    if (sampleSize < 0) {
                        decoder!!.queueInputBuffer(
                            inputBufferIndex, 0, 0, 0L,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM
                        )
                        inputEos = true
                        LogUtil.debug(TAG, "decode input EOS")
                    } else {
                        if (extractor!!.sampleTrackIndex != trackIndex) {
                            LogUtil.info(
                                TAG, "warning: got sample from track " +
                                        extractor!!.sampleTrackIndex + ", expected " + trackIndex
                            )
                        }
                        val presentationTimeUs = extractor!!.sampleTime
                        decoder!!.queueInputBuffer(inputBufferIndex, 0, sampleSize, presentationTimeUs, 0)
                        LogUtil.debugFormat(
                            TAG,
                            "submitted frame $frameIndex to decoder, size: $sampleSize"
                        )
                        // The sample's millisecond time is divided by the frame duration in
                        // milliseconds. The log line above prints the value from the previous
                        // sample.
                        frameIndex = (decodeTime / (1000 / videoInfo.frameRate)).toInt()
                        extractor!!.advance()
                    }
                } else {
                    LogUtil.debug(TAG, "input buffer not available")
                }
            }
            // After the output EOS, no further output is dequeued.
            if (outputEos) {
                return DECODE_STATUS_FINISHED
            }
            // 从 decoder 中获取 data
            decoderStatus = decoder!!.dequeueOutputBuffer(bufferInfo!!, TIMEOUT_US)
            if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                LogUtil.debugFormat(TAG, "no output from decoder available")
                return DECODE_STATUS_NONE
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                LogUtil.debugFormat(TAG, "decoder output buffers changed")
                return DECODE_STATUS_NONE
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // every time get this change, it calls getOutputFormat
                LogUtil.debugFormat(TAG, "decoder output format changed: ${decoder!!.outputFormat}")
                return DECODE_STATUS_NONE
            } else if (decoderStatus >= 0) {
                LogUtil.debugFormat(
                    TAG,
                    "out buffer index: $decoderStatus ,size: ${bufferInfo!!.size}"
                )
                // The EOS flag sets outputEos. The key-frame flag becomes doRender, which is only
                // logged and then copied onto the frame.
                if (bufferInfo!!.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM !=0) {
                    LogUtil.debug(TAG, "decoder output EOS")
                    outputEos = true
                }
                doRender = bufferInfo!!.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME != 0
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
            return DECODE_STATUS_NONE
        }
        // Any other negative status ends the step with DECODE_STATUS_OTHER.
        if (decoderStatus < 0) {
            try {
                decoder!!.releaseOutputBuffer(decoderStatus, true)
                LogUtil.info(TAG, "unexpected result from decoder.dequeueOutputBuffer: $decoderStatus")
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
            return DECODE_STATUS_OTHER
        }
        var sampleTime = 0L
        var decodeTime = 0L
        var decodedFrame: DecodedFrame? = null
        try {
            if (doRender) {
                LogUtil.debugFormat(
                    TAG,
                    "keyFrame: $doRender ,decodeTime: ${bufferInfo!!.presentationTimeUs / 1000}"
                )
            }
            // Both values are in milliseconds: sampleTime is the extractor's next input, which
            // runs ahead of the output, and decodeTime is this buffer's.
            sampleTime = extractor!!.sampleTime / 1000
            decodeTime = bufferInfo!!.presentationTimeUs / 1000
            LogUtil.debugFormat(
                TAG,
                "sampleTime: $sampleTime ,decodeTime: $decodeTime ,delta: ${sampleTime - decodeTime}"
            )
            onFrameDecoded(decodeTime, sampleTime)
            // The flag is true for buffers that carry data. It becomes the render argument of
            // releaseOutputBuffer.
            val doSkip = bufferInfo!!.size != 0
            // 采集部分数据到bitmap中
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                if (seekTimeUs != 0L) {
                    if (bufferInfo!!.presentationTimeUs == seekTimeUs) {
                        decodedFrame = renderOutputBuffer(decoder!!, decoderStatus)
                    }
                } else {
                    decodedFrame = renderOutputBuffer(decoder!!, decoderStatus)
                }
                decoder!!.releaseOutputBuffer(decoderStatus, doSkip)
            } else {
                decoder!!.releaseOutputBuffer(decoderStatus, doSkip)
                if (doSkip) {
                    if (seekTimeUs != 0L) {
                        if (bufferInfo!!.presentationTimeUs == seekTimeUs) {
                            decodedFrame = renderOutputBuffer(decoder!!, decoderStatus)
                        }
                    } else {
                        decodedFrame = renderOutputBuffer(decoder!!, decoderStatus)
                    }
                }
            }
            // DECODING still ends decodeUntilOneVideoFrame, so each round yields one output
            // buffer.
            finished = outputEos
            if (!outputEos) {
                LogUtil.debug(TAG, "current videoDecodePosition：$decodeTime")
                decodeStatus = DECODE_STATUS_DECODING
            } else {
                decodeStatus = DECODE_STATUS_FINISHED
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
            return DECODE_STATUS_NONE
        }
        try {
            // Float division: 1000 ms at a frameRate of 25 gives 1000 / 40f = 25.
            frameNumber = (decodeTime / (1000f / videoInfo.frameRate)).toInt()
            onFrameRendered(decodeTime, sampleTime)
            // At EOS neither callback fires. Otherwise failed runs for every buffer that was not
            // converted, including the frames before the target, so it can fire several times per
            // decodeFrame.
            if (!outputEos) {
                if (decodedFrame != null) {
                    decodedFrame.setKeyFrame(doRender)
                    decodedFrame.setTimestamp(decodeTime)
                    success(decodedFrame)
                } else {
                    failed(decodeTime, Throwable("null bitmap"))
                }
            }
            LogUtil.debug(TAG, "frame $frameNumber")
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        return decodeStatus
    }

    /** 从 decoder 中获取 data */
    protected abstract fun renderOutputBuffer(
        decoder: MediaCodec,
        bufferIndex: Int
    ): DecodedFrame?

    fun getLastSampleTime(): Long {
        // Walks from the current extractor position to the end and returns the last valid
        // timestamp in µs, or -1 when already at the end. The extractor is left at the end, so a
        // seek is needed before decoding again.
        var sampleTime: Long
        sampleTime = extractor!!.sampleTime
        var finish = false
        while (!finish) {
            extractor!!.advance()
            val nextSampleTime = extractor!!.sampleTime
            if (nextSampleTime == -1L) {
                finish = true
            } else {
                sampleTime = nextSampleTime
            }
        }
        return sampleTime
    }

    companion object {
        private const val TAG = "VideoDecodeCore"

        // 定义一些状态常量
        private const val DECODE_STATUS_NONE = 0
        private const val DECODE_STATUS_DECODING = 1
        private const val DECODE_STATUS_FINISHED = 2
        private const val DECODE_STATUS_OTHER = 3
        private const val DECODE_STATUS_STOP = 4

        /**
         * 1000 µs, so each dequeue call blocks for at most 1 ms.
         */
        private const val TIMEOUT_US = 1000.toLong()
    }
}
