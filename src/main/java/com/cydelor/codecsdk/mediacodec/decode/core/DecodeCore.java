/*
 * Defines the shared decode pipeline. A MediaSourceParser reads samples for one track, a
 * BufferEnqueuer feeds them into the codec, and a BufferDequeuer caches decoded buffers that
 * callers take by PTS. Subclasses supply the codec object and implement start, stop and seekTo.
 * setDataSource must run before start, and both subclasses return false from start while the
 * extractor is unprepared. create picks the callback-driven core on API 24 and above and the
 * polling core below that.
 */
package com.cydelor.codecsdk.mediacodec.decode.core;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;

import com.cydelor.codecsdk.base.bean.MediaInfo;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.strategy.PtsSection;
import com.cydelor.codecsdk.mediacodec.buffer.BufferDequeuer;
import com.cydelor.codecsdk.mediacodec.buffer.BufferEnqueuer;
import com.cydelor.codecsdk.mediacodec.buffer.OutputBuffer;
import com.cydelor.codecsdk.mediacodec.async.BaseMediaCodec;
import com.cydelor.codecsdk.mediacodec.source.MediaSourceParser;

/**
 * 1. Provide decoded frames from buffer
 * 2. Provide whether to repeat decoding
 * 3. Provide decode parameters
 */
public abstract class DecodeCore {

    public interface ErrorListener extends com.cydelor.codecsdk.base.listener.ErrorListener<DecodeCore> {
    }

    /**
     * Holds the application context, so the core does not keep a shorter-lived context.
     */
    protected final Context appContext;

    protected final MediaSourceParser mediaExtractor;
    protected final BufferDequeuer frameCache;
    protected final BufferEnqueuer inputFeeder;
    /**
     * Assigned by each subclass constructor and null until then, so isReady and the output setters
     * depend on the subclass having run.
     */
    protected BaseMediaCodec codec;

    protected ErrorListener errorListener;

    /**
     * Set when the source fails to prepare, on start failure, on stop, and by the synchronous core
     * after repeated decode errors; volatile because codec callback threads read it.
     */
    protected volatile boolean finished = false;
    /**
     * Number of decode steps per prefetch in the synchronous core.
     */
    protected int decodeBatchSize = 5;
    /**
     * Passed to the extractor's prepare together with the uri.
     */
    protected String mimeType = "video/";

    DecodeCore(Context context, int trackType) {
        appContext = context.getApplicationContext();
        mediaExtractor = new MediaSourceParser(appContext, trackType);

        frameCache = new BufferDequeuer();
        inputFeeder = new BufferEnqueuer(mediaExtractor);

        // 1: audio track
        if (trackType == 1) {
            mimeType = MediaFormat.MIMETYPE_AUDIO_AAC;
        } else {
            mimeType = "video/";
        }
    }

    public void setDataSource(Uri uri) {
        mediaExtractor.prepare(uri, mimeType);
        // An unprepared source marks the core finished immediately.
        finished = !mediaExtractor.isPrepared();
    }

    /**
     * Output frames strategy.
     */
    public PtsSection getOutputStrategy() {
        return frameCache.getPtsRange();
    }

    public PtsSection getInputStrategy() {
        return inputFeeder.getPtsRange();
    }

    /**
     * Delete all frames in cache.
     */
    public void flushFrames() {
        frameCache.clear();
    }

    public abstract void seekTo(long positionUs);

    public void seekRange(long startTimeUs, long endTimeUs) {
        // A non-positive end means there is no range, so the cache is emptied instead of waited
        // on.
        if (endTimeUs <= 0) {
            flushFrames();
        } else {
            frameCache.waitBuffer(startTimeUs, endTimeUs);
        }
    }

    /**
     * Acquire one frame for caller.
     */
    public OutputBuffer acquireFrame(long pts, int timeMs) {
        return frameCache.removeBuffer(pts, timeMs);
    }

    public MediaInfo getMediaInfo() {
        return mediaExtractor.getMediaInfo();
    }

    /**
     * Check for read frames.
     */
    public boolean isReady() {
        // Needs both the source and the codec to be ready; otherwise seekTo in both subclasses
        // does nothing.
        return mediaExtractor.isPrepared() && codec.isInitialized();
    }

    public boolean isAsync() {
        return false;
    }

    public boolean isOutputReady() {
        return !frameCache.isEmpty();
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isSourceOpen() {
        return mediaExtractor.isPrepared();
    }

    public boolean hasOutput() {
        return false;
    }

    /**
     * Sets whether the extractor loops.
     */
    public void setLooping(boolean looping) {
        mediaExtractor.setLooping(looping);
    }

    /**
     * Set the output
     */
    public void setOutputTexture(SurfaceTexture surfaceTexture) {
        // Wraps the texture in a new Surface on each call.
        setOutputSurface(new Surface(surfaceTexture));
    }

    public void setOutputSurface(Surface surface) {
        codec.setSurface(surface);
    }

    /**
     * {@link ErrorListener}
     */
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    protected void notifyError(CodecError.ErrorInfo errorInfo) {
        // Errors are dropped when no listener is set.
        if (errorListener != null) {
            errorListener.onErrorInfo(this, errorInfo);
        }
    }

    /**
     * Call init action of decoder.
     *
     * @return init result
     */
    public abstract boolean start();

    /**
     * Call the interface to release the decoder.
     */
    public abstract void stop();

    /**
     * Creates an asynchronous core on API 24 and above, a synchronous one otherwise.
     */
    public static DecodeCore create(Context context, int trackType) {
        // API 24 is Build.VERSION_CODES.N.
        return createDecoder(context, trackType, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
    }

    public static DecodeCore createDecoder(Context context, int trackType, boolean async) {
        // async true gives AsyncDecodeCore and false gives SyncDecodeCore, whatever the API level.
        if (async) {
            return new AsyncDecodeCore(context, trackType);
        }
        return new SyncDecodeCore(context, trackType);
    }
}
