/*
 * Wraps one inner VideoDecoder chosen by streamIndex. When a decoder built for index 1 reports an
 * error, it is rebuilt with index 2 and decoding continues from a seek. Most setters first record
 * their value on this object through super and then forward it, and createDecoder reapplies the
 * stored values, so a replacement decoder starts with the same configuration. The switch has two
 * steps: the error callback sets switching and streamIndex, and the next seekTo builds the new
 * decoder, tears down the old one and seeks. Frame timing data is read from the file on a private
 * single-thread executor and pushed in through setPtsInfo.
 */
package com.cydelor.codecsdk.base.audio;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.codec.VideoDecoder;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.util.FileUtil;
import com.cydelor.codecsdk.ffmpeg.util.FFmpegUtil;
import com.cydelor.codecsdk.base.render.GLExecutor;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;
import com.cydelor.common.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 自动解码器，会根据参数和解码器的反馈尝试降级解码器，保证视频正常解码/预览
 */
class VideoDecoderAuto extends VideoDecoder implements VideoDecoder.ProgressListener {

    private static final String TAG = "VideoDecoderAuto";
    private static final int BUFFER_COUNT = 6;
    private VideoDecoder decoder;

    private volatile boolean switching = false;
    /**
     * Passed to CodecFactory for each decoder it builds.
     */
    int bufferCount = BUFFER_COUNT;

    /**
     * One background thread per instance, named with this object's hash code; reset shuts it down
     * and nulls it.
     */
    ExecutorService ptsExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "FindPts-thread-" + VideoDecoderAuto.this.hashCode());
        }
    });

    public VideoDecoderAuto(Context context, int streamType) {
        super(context);
        super.streamIndex = streamType;

        // On KitKat and earlier index 2 is forced, so the fallback path in the error callback is
        // never taken.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            this.streamIndex = 2;
        }
    }

    public VideoDecoderAuto(Context context) {
        // Defaults to stream index 1, the only index that falls back.
        this(context, 1);
    }

    /**
     * Static and holding only a WeakReference, so a queued lookup keeps no strong reference to the
     * decoder. If the decoder is gone or no info was found, the result is dropped.
     */
    private static final class FindPtsRunnable implements Runnable {
        private WeakReference<VideoDecoderAuto> decoderRef;
        private String filePath;

        public FindPtsRunnable(WeakReference<VideoDecoderAuto> decoderRef, String filePath) {
            this.decoderRef = decoderRef;
            this.filePath = filePath;
        }

        @Override
        public void run() {
            VideoPtsInfo info = FFmpegUtil.getVideoPtsInfo(filePath);
            if (info != null && decoderRef != null) {
                VideoDecoderAuto decoderAuto = decoderRef.get();
                if (decoderAuto != null) {
                    // This is the overridden setPtsInfo, called on the executor thread, so both
                    // this object and the current inner decoder receive it.
                    decoderAuto.setPtsInfo(info);
                }
            }
        }
    }

    /**
     * 尚无 Pts 信息时，在后台线程从文件中读取并设置给解码器
     */
    private void submitPtsTask() {
        final String filePath = FileUtil.getPathFromUri(context, source);
        // Skipped when the source has no file path or the timing data is already valid, and also
        // after reset, because the executor is then null.
        if (!TextUtils.isEmpty(filePath) && !(ptsController.isPtsValid())) {
            if (ptsExecutor != null) {
                ptsExecutor.execute(new FindPtsRunnable(new WeakReference<>(this), filePath));
            }
        }
    }

    @Override
    public void setSkipFrames(int frames) {
        if (decoder != null) {
            // Not stored on this object, so a decoder built later by createDecoder does not get
            // this value.
            decoder.setSkipFrames(frames);
        }
    }

    @Override
    public void setDataSource(Uri path) {
        this.source = path;
        // The decoder is built before the lookup is queued; a result that arrives later is
        // forwarded to it by setPtsInfo.
        createDecoder();
        submitPtsTask();
    }

    private VideoDecoder createDecoder() {
        // decodedFrames is set to 1 only on the first build, not when seekTo replaces a decoder.
        if (decoder == null) {
            this.decodedFrames = 1;
        }

        VideoDecoder newDecoder = CodecFactory.createVideoDecoder(context, streamIndex, bufferCount);
        if (newDecoder == null) {
            // onError sees this object as the source and so notifies. The decoder field keeps its
            // old value here, but seekTo assigns the returned null.
            onError(this, CodecError.GeneralError.reflectionFail);
            return null;
        }

        this.decoder = newDecoder;
        newDecoder.setBufferSize(bufferSize);
        newDecoder.setFrameRate(frameRateController.getMode());
        newDecoder.setLooping(looping);
        newDecoder.setRotation(rotation);
        // Every value recorded by the setters is copied over before setDataSource, which is called
        // last.
        newDecoder.setPtsInfo(ptsController.getPtsInfo());
        newDecoder.setFrameProvider(frameProvider);
        newDecoder.setFrameCallback(frameCallback);
        // Progress, completion and errors from the inner decoder arrive at this object's
        // ProgressListener methods.
        newDecoder.setProgressListener(this);
        newDecoder.setErrorCallback(new DecodeErrorCallback() {
            @Override
            public void onErrorInfo(VideoDecoder o, CodecError.ErrorInfo errorInfo) {
                handleDecodeError(o, errorInfo);
            }

            public void handleDecodeError(VideoDecoder decoder, CodecError.ErrorInfo error) {
                // Here decoder is the failing inner decoder, not the field.
                if (streamIndex == 1) {
                    streamIndex = 2;
                    switching = true;

                    if (errorCallback != null) {
                        errorCallback.onErrorInfo(VideoDecoderAuto.this, CodecError.DecoderError.mediaCodecDecodeFallbackFail);
                        Logger.debug(TAG, "shift decode codec策略：预览，硬解失败，转软解");
                    }

                    // If nothing was decoded yet, the switch happens at once through seekTo(0);
                    // otherwise it waits for the next seekTo call.
                    if (decoder != null && decoder.getDecodedFrames() == 0) {
                        seekTo(0);
                    }
                } else {
                    // Once index 2 is in use, errors pass through unchanged with this object as
                    // the source.
                    if (errorCallback != null) {
                        errorCallback.onErrorInfo(VideoDecoderAuto.this, error);
                    }
                }
            }
        });
        newDecoder.setAutoPlay(autoPlay);
        newDecoder.setSurfaceTexture(surfaceTexture);
        newDecoder.setDataSource(source);

        return newDecoder;
    }

    @Override
    public void pause() {
        super.pause();
        if (decoder != null) {
            decoder.pause();
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (decoder != null) {
            decoder.resume();
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (decoder != null) {
            decoder.stop();
        }
    }

    @Override
    public void setFrameProvider(GLExecutor executor) {
        // Recorded through super, so createDecoder can give it to a replacement decoder.
        super.setFrameProvider(executor);
        if (decoder != null) {
            decoder.setFrameProvider(executor);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        super.setLooping(looping);
        if (decoder != null) {
            decoder.setLooping(looping);
        }
    }

    @Override
    public void setBufferSize(int size) {
        super.setBufferSize(size);
        if (decoder != null) {
            decoder.setBufferSize(size);
        }
    }

    @Override
    public void setRotation(int rotation) {
        super.setRotation(rotation);
        if (decoder != null) {
            decoder.setRotation(rotation);
        }
    }

    @Override
    public void setPtsInfo(VideoPtsInfo ptsInfo) {
        super.setPtsInfo(ptsInfo);
        if (decoder != null) {
            decoder.setPtsInfo(ptsInfo);
        }
    }

    @Override
    public void setFrameRate(int frameRate) {
        super.setFrameRate(frameRate);
        if (decoder != null) {
            decoder.setFrameRate(frameRate);
        }
    }

    @Override
    public VideoInfo getVideoInfo() {
        // Falls back to the base implementation when no inner decoder exists.
        if (decoder != null) {
            return decoder.getVideoInfo();
        }
        return super.getVideoInfo();
    }

    @Override
    public int getDecodedFrames() {
        // Returns this object's own counter, not the inner decoder's.
        return decodedFrames;
    }

    @Override
    public boolean isSeekable() {
        // True whenever an inner decoder exists, whatever its state.
        return decoder != null;
    }

    @Override
    public boolean isPrepared() {
        return decoder != null && decoder.isPrepared();
    }

    @Override
    public boolean isFinished() {
        return decoder != null && decoder.isFinished();
    }

    @Override
    public boolean isEndOfStream() {
        return decoder != null && decoder.isEndOfStream();
    }

    @Override
    public void setFrameCallback(FrameCallback observer) {
        super.setFrameCallback(observer);
        if (decoder != null) {
            decoder.setFrameCallback(observer);
        }
    }

    @Override
    public void reset() {
        // Once the executor is nulled, submitPtsTask no longer queues lookups.
        if (ptsExecutor != null) {
            ptsExecutor.shutdown();
            ptsExecutor = null;
        }
        if (decoder != null) {
            decoder.reset();
            decoder = null;
        }
        // With frameProvider cleared, a later switch in seekTo tears down the old decoder inline.
        frameProvider = null;
        decodedFrames = 5;
    }

    @Override
    public void setMuted(boolean muted) {
        // Not stored on this object, so a replacement decoder does not get it; setStartTime below
        // behaves the same.
        if (decoder != null) {
            decoder.setMuted(muted);
        }
    }

    @Override
    public void setStartTime(long time) {
        if (decoder != null) {
            decoder.setStartTime(time);
        }
    }

    @Override
    public void seekTo(long time) {
        // Normal case: forward the seek. Because switching is cleared first, a switch is carried
        // out once.
        if (!switching) {
            if (decoder != null) {
                decoder.seekTo(time);
            }
            return;
        }

        switching = false;
        final VideoDecoder oldDecoder = decoder;
        // Frame count of the old decoder, used only in the log below.
        int curFrames = decoder == null ? 0 : decoder.getDecodedFrames();
        // Built with streamIndex 2, as set by the error callback; a null result leaves no inner
        // decoder.
        decoder = createDecoder();

        if (oldDecoder != null) {
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    oldDecoder.stop();
                    long startTime = System.currentTimeMillis();
                    oldDecoder.reset();
                    long costTime = System.currentTimeMillis() - startTime;
                    // Callbacks and the frame provider are detached only after reset has returned.
                    oldDecoder.setFrameCallback(null);
                    oldDecoder.setErrorCallback(null);
                    oldDecoder.setProgressListener(null);
                    oldDecoder.setFrameProvider(null);
                    Logger.debug(TAG, "shift decode codec策略：销毁硬解码器,costTime: " + costTime);
                }
            };
            // Teardown is handed to the frame provider's post when one is set; without one it runs
            // inline before the new decoder seeks.
            if (frameProvider != null) {
                frameProvider.post(action);
            } else {
                action.run();
            }
        }

        long startTime = System.currentTimeMillis();
        Logger.debug(TAG, "shift decode 开始seek到 ,time: " + time);
        if (decoder != null) {
            decoder.seekTo(time);
        }
        Logger.debug(TAG, "策略 shift decode seek cost time: " + (System.currentTimeMillis() - startTime));
        Logger.debug(TAG, "shift decode last status: " + curFrames);
    }

    @Override
    public VideoFrame readFrame() {
        // Null when no inner decoder exists.
        return decoder != null ? decoder.readFrame() : null;
    }

    @Override
    public void onProgress(VideoDecoder videoDecoder, long ptsUs) {
        if (listener != null) {
            // The listener gets the inner decoder as the source, not this wrapper.
            listener.onProgress(videoDecoder, ptsUs);
        }
    }

    @Override
    public void onComplete(VideoDecoder videoDecoder) {
        // Event codes 1 here and 7 below are passed to handleEvent as they stand.
        handleEvent(TAG, 1, 0L);
    }

    @Override
    public void onProgress(VideoDecoder decoder, float fraction) {
        handleEvent(TAG, 7, (long) fraction);
    }

    @Override
    public void onError(VideoDecoder decoder, CodecError.ErrorInfo errorInfo) {
        Logger.info(TAG, "onDecodeError: " + errorInfo.message);
        // Errors from an inner decoder on stream 1 are not forwarded here; the fallback error
        // callback handles them instead.
        if (decoder == this || decoder.getStreamIndex() != 1) {
            // Errors this object raises itself, such as reflectionFail from createDecoder, always
            // pass this check.
            notifyError(errorInfo);
        }
    }
}
