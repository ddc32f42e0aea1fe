/*
 * Base for sequential video decoders. It stores the source, VideoInfo, playback flags, buffer
 * sizes and an optional SurfaceTexture, while subclasses implement setDataSource, seekTo and
 * readFrame. The constructor builds a VideoPtsManager and passes it to DecodeStrategy.create for
 * the frame-rate strategy; setPtsInfo and setFrameRate configure these. Decoded frames go to the
 * FrameCallback on the calling thread, progress and events are posted to the main thread, and
 * errors are delivered synchronously. Many hooks, such as pause, resume, reset and destroy, are
 * empty defaults.
 */
package com.cydelor.codecsdk.base.codec;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.callback.CodecListener;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.listener.DataListener;
import com.cydelor.codecsdk.base.listener.ErrorListener;
import com.cydelor.codecsdk.base.observer.ObservableHolder;
import com.cydelor.codecsdk.base.marker.CodecMarker;
import com.cydelor.codecsdk.base.render.GLExecutor;
import com.cydelor.codecsdk.base.strategy.DecodeStrategy;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;
import com.cydelor.codecsdk.base.strategy.VideoPtsManager;
import com.cydelor.codecsdk.base.thread.pool.HandlerQueue;
import com.cydelor.common.utils.Logger;

/**
 * The video decoder of sequence frame：decode the frame from input {@link Uri}.
 * To handle the state of the decoder, use {@link ProgressListener} to handle it.
 * The every decoded frame you can handle with {@link FrameCallback} directly.
 * <p>
 */
public abstract class VideoDecoder extends ObservableHolder implements CodecMarker {
    /**
     * Tag for Logger calls in this class.
     */
    private static final String LOG_TAG = "IVideoDecoder";

    protected Context context;

    protected HandlerQueue filter;

    protected int streamIndex;

    protected Handler mainHandler;

    protected VideoInfo videoInfo = new VideoInfo();

    /**
     * Volatile so that a value written on the decoding thread is seen by readers on other threads.
     */
    protected volatile long frameTimeUs;

    protected boolean looping = false;

    protected int rotation = 0;

    protected final byte[] lock = new byte[0];

    protected GLExecutor frameProvider;

    protected SurfaceTexture surfaceTexture;

    protected volatile boolean prepared = false;

    protected volatile boolean finished = false;

    protected volatile int decodedFrames = 0;

    protected volatile boolean started;

    protected volatile boolean paused;

    /**
     * Marker video packet has end of stream.
     */
    protected volatile boolean endOfStream;

    /**
     * The videoPlayer seek position。
     */
    protected long seekPosition = 0;

    /**
     * Defaults to true; changed through setAutoPlay.
     */
    protected boolean autoPlay = true;

    protected Uri source;

    /**
     * Playback rate, 1 by default.
     */
    protected float speed = 1;

    /**
     * Defaults to 5; setBufferSize keeps it between 1 and 25.
     */
    protected int bufferSize = 5;//视频解码缓存队列大小

    /**
     * The same instance that setPtsInfo updates, and the one handed to DecodeStrategy.create.
     */
    protected final VideoPtsManager ptsController;

    /**
     * 速率策略
     */
    protected final DecodeStrategy frameRateController;

    protected int cacheSize = 4;//渲染缓存队列大小

    /**
     * ptsController must exist before the strategy, because DecodeStrategy.create takes it as its
     * argument.
     */
    public VideoDecoder(Context ctx) {
        context = ctx.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        ptsController = new VideoPtsManager();
        frameRateController = DecodeStrategy.create(ptsController);
    }

    public void setFrameProvider(GLExecutor frameProvider) {
        this.frameProvider = frameProvider;
    }

    /*是否需要循环播放*/
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setMuted(boolean muted) {
    }

    public void pause() {
    }

    public abstract VideoFrame readFrame();

    public void setSkipFrames(int skipFrames) {
        // noinspection StatementWithEmptyBody
    }

    public void setStartTime(long startTime) {
        // noinspection StatementWithEmptyBody
    }

    public abstract void seekTo(long timeUs);

    public void resume() {
    }

    /**
     * 设置逻辑播放队列大小（已解码帧）
     */
    public void setBufferSize(int bufferSize) {
        // Clamped to the range 1 to 25: 0 becomes 1, 30 becomes 25, 10 stays 10.
        this.bufferSize = Math.min(Math.max(1, bufferSize), 25);
    }

    /**
     * set render position rotate flag
     *
     * @param rotate rotation value
     */
    public void setRotation(int rotate) {
        this.rotation = rotate;
    }


    public void setPtsInfo(VideoPtsInfo ptsInfo) {
        ptsController.setPtsInfo(ptsInfo);
    }

    /**
     * 控制视频帧率: 帧率策略
     *
     * @param frameRate
     */
    public void setFrameRate(int frameRate) {
        // The frame rate is passed to the strategy as its mode.
        frameRateController.setMode(frameRate);
    }

    /**
     * 设置SurfaceTexture
     *
     * @param surfaceTexture
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public abstract void setDataSource(Uri videoPath);

    /**
     * @return the video info
     */
    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public int getDecodedFrames() {
        return decodedFrames;
    }

    public int getStreamIndex() {
        return streamIndex;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isPaused() {
        return paused;
    }

    public void reset() {
    }

    public void destroy() {
    }

    /** Lets go of the GL surface the frames were decoded to. */
    public void releaseGL() {
        // Only the reference is dropped; release is not called on the SurfaceTexture.
        surfaceTexture = null;
    }

    /**
     * 视频解码错误监听
     */
    public interface DecodeErrorCallback extends ErrorListener<VideoDecoder> {

    }

    /*播放错误监听*/
    protected DecodeErrorCallback errorCallback;

    /*数据回调*/
    protected FrameCallback frameCallback;

    /*播放进度监听*/
    protected ProgressListener listener;

    public void setErrorCallback(DecodeErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * 设置解码帧回调
     *
     * @param frameCallback
     */
    public void setFrameCallback(FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }


    /**
     * 是否自动播放
     *
     * @param autoPlay
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }


    /**
     * 获取当前播放的位置
     *
     * @return
     */
    protected long getCurrentTimeUs() {
        // Returns 0 in this base.
        return 0;
    }


    /**
     * The listener is read when the runnable runs on the main thread, so clearing it before then
     * means nothing is delivered.
     */
    protected void notifyProgress(long progressMs) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(VideoDecoder.this, progressMs);
                }
            }
        });
    }

    /**
     * Runs handleEvent on the main thread; the int value is widened to long.
     */
    protected void postEvent(final String tag, final int event, final int value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleEvent(tag, event, value);
            }
        });
    }

    /**
     * Both callbacks run synchronously on the caller's thread. An error with the
     * mediaCodecDecodeFallbackFail code goes only to errorCallback, never to the listener.
     */
    protected void notifyError(CodecError.ErrorInfo errorInfo) {
        if (errorCallback != null) {
            errorCallback.onErrorInfo(VideoDecoder.this, errorInfo);
        }
        if (listener != null && errorInfo.code != CodecError.DecoderError.mediaCodecDecodeFallbackFail.code) {
            Logger.debug(LOG_TAG, "onDecodeError handleErrorCallback: " + errorInfo.message + " " + listener);
            listener.onError(VideoDecoder.this, errorInfo);
        }
    }

    /**
     * Event 1 calls onComplete and event 7 calls onProgress; other events are ignored, and so is
     * everything when no listener is set. The float cast routes the call to a float-taking
     * onProgress inherited from CodecListener, not the long overload declared below.
     */
    protected void handleEvent(String tag, int event, long value) {
        if (listener == null) {
            return;
        }
        if (event == 1) {
            Logger.info(tag, "lifecycle-onDecodeInitFinish, self: " + hashCode());
            listener.onComplete(this);
        } else if (event == 7) {
            listener.onProgress(this, (float) value);
        }
    }

    /**
     * Synchronous on the caller's thread, unlike notifyProgress.
     */
    protected void notifyFrame(VideoFrame frame) {
        if (frameCallback != null) frameCallback.onResult(this, frame);
    }

    /**
     * Listen to video decode progress.
     */
    public interface ProgressListener extends CodecListener<VideoDecoder> {
        void onProgress(VideoDecoder decoder, long processMs);
    }

    /**
     * Listener for video decoded frame.
     */
    public interface FrameCallback extends DataListener<VideoDecoder> {
    }

    /**
     * 等待超时操作
     * <p>
     * {@link #readFrame()}
     *
     * @param outputIndex
     * @return
     */
    protected int getTimeoutMs(int outputIndex, long timeUs) {
        // Returns 20 whatever the index and time are.
        return 20;
    }

    public boolean isSeekable() {
        // Returns false unless a subclass overrides it.
        return false;
    }

    public boolean isEndOfStream() {
        return endOfStream;
    }

    /**
     * Whether the decoder can give no more frames and must be set up again; false unless a
     * subclass knows better.
     */
    public boolean needsReload() {
        return false;
    }

    public void releaseGlResources() {
    }

    public boolean isPlaying() {
        // Returns false in this base.
        return false;
    }
}
