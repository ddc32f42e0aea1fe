/*
 * Wraps a codec-SDK VideoDecoder so a renderer can pull frames through IVideoProvider. initDecoder
 * comes first: it resets any previous decoder, creates a new one through CodecFactory, attaches
 * error listeners that post toasts on the main thread, and sets the data source from an asset
 * path. decodeVideo seeks and resumes. getTexId and getNV21 each read a frame and return its
 * texture id or pixel bytes, depending on the frame format. Until a decoder exists, the queries
 * return 0 or null.
 */
package com.calnonex.component.base.provider

import android.content.Context
import android.net.Uri
import com.cydelor.codecsdk.base.audio.CodecFactory
import com.cydelor.codecsdk.base.bean.VideoFrame
import com.cydelor.codecsdk.base.bean.VideoInfo
import com.cydelor.codecsdk.base.codec.VideoDecoder
import com.cydelor.codecsdk.base.error.CodecError.ErrorInfo
import com.cydelor.codecsdk.base.listener.ListenerAdapter
import com.cydelor.codecsdk.base.util.FileUtil
import com.cydelor.common.utils.ToastUtils
import com.cydelor.render.provider.IVideoProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class VideoProvider(val context: Context, private val useHardware: Boolean) : IVideoProvider, CoroutineScope {

    private var decoder: VideoDecoder? = null

    /**
     * Backs coroutineContext, so the launch calls made inside the decoder callbacks run in this
     * MainScope.
     */
    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun initDecoder(path: String) {
        // Because release runs first, a repeated initDecoder leaves only the newest decoder
        // referenced.
        release()
        initDecoderInner(path)
    }

    override fun release() {
        decoder?.reset()
        decoder = null
    }

    override fun initGL() {
        // With no decoder this does nothing.
        decoder?.pause()
    }

    override fun unInitGL() {
        decoder?.releaseGL()
    }

    override fun getVideoDuration(): Long {
        // Gives 0 when there is no decoder or it has no video info.
        return decoder?.getVideoInfo()?.duration ?: 0L
    }

    override fun getVideoWidth(): Int {
        return decoder?.getVideoInfo()?.width ?: 0
    }

    override fun getVideoHeight(): Int {
        return decoder?.getVideoInfo()?.height ?: 0
    }

    // Maps the decoder's output stream type to the renderer's pixel format code.
    override fun getPixelFormat(): Int {
        // Stream index 1 gives 6 and index 2 gives 3. Any other index, or a missing decoder (null
        // compared with 1 is false), gives 0.
        return when {
            decoder?.getStreamIndex() == 1 -> {
                6
            }
            decoder?.getStreamIndex() == 2 -> 3
            else -> 0
        }
    }

    override fun decodeVideo(time: Long) {
        // Seeking before resuming makes decoding continue from the requested time.
        decoder?.seekTo(time)
        decoder?.resume()
    }

    override fun getTexId(): Int {
        // The check compares with false, so a null decoder skips this branch. The frame read then
        // yields null and the result is still 0.
        return if (decoder?.isPrepared() == false) {
            0
        } else {
            val frame = getFrameInfo()
            if (frame?.isSurfaceFormat() == true) {
                // For surface-format frames, the flags value is returned as the texture id.
                frame.getFlags()
            } else {
                0
            }
        }
    }

    override fun getNV21(): ByteArray? {
        return if (decoder?.isPrepared() == false) {
            null
        } else {
            val frame = getFrameInfo()
            // Only I420 frames yield their pixel bytes. Any other format, or no frame, gives null.
            if (frame?.isI420Format() == true) {
                frame.pixels
            } else {
                null
            }
        }
    }

    private fun initDecoderInner(filePath: String) {
        decoder = CodecFactory.createDefaultVideoDecoder(context.applicationContext)?.apply {
            setLooping(useHardware)
            // Both error paths post their toast with launch on Dispatchers.Main, so the toast
            // appears on the main thread whatever thread reports the error.
            setErrorCallback { _, error ->
                launch(Dispatchers.Main) {
                    ToastUtils.show(context, "VideoProvider, err: $error")
                }
            }
            setProgressListener(object : ListenerAdapter() {
                override fun onError(decoder: VideoDecoder, error: ErrorInfo) {
                    launch(Dispatchers.Main) {
                        ToastUtils.show(context,"VideoProvider,播放出错，必须立马停止解码！！！")
                    }
                }
            })
        }
        // If CodecFactory returned null, decoder stays null and setDataSource is skipped through
        // the safe call.
        val sdCardPath = com.cydelor.slideplayersdk.util.FileUtil.getAssetPath(context, filePath)
        decoder?.setDataSource(Uri.parse(sdCardPath))
    }

    private fun getFrameInfo(): VideoFrame? {
        // Each call invokes readFrame anew, so getTexId and getNV21 never share one frame.
        return decoder?.readFrame()
    }
}
