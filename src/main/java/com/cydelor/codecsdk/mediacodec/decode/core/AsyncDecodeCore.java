/*
 * Runs a MediaCodec in callback mode. Input-buffer callbacks are posted by index to a dedicated
 * handler thread, which feeds them from inputFeeder under frameLock, while output-buffer callbacks
 * go straight into frameCache on the callback thread. The started flag gates both callbacks, so
 * buffers that arrive before start or during a seek are dropped. seekTo takes the same lock as
 * input handling, flushes the codec and cache, and re-enables callbacks from the codec thread.
 * stop tears down in this order: codec, feeder, pending handler work, extractor, codec release,
 * cache.
 */
package com.cydelor.codecsdk.mediacodec.decode.core;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Message;

import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.thread.pool.HandlerFactory;
import com.cydelor.codecsdk.base.thread.pool.HandlerQueue;
import com.cydelor.codecsdk.mediacodec.async.BaseMediaCodec;
import com.cydelor.common.utils.Logger;

import java.lang.ref.WeakReference;

/**
 * Asynchronous decode business logic.
 */
class AsyncDecodeCore extends DecodeCore implements BaseMediaCodec.CodecListener {

    /**
     * This handler thread performs all input enqueuing and is created once per core.
     */
    private HandlerQueue handler;

    /**
     * handleInputBuffer and seekTo share this lock, so an enqueue never overlaps a flush and
     * re-seek.
     */
    private final byte[] frameLock = new byte[0];
    /**
     * Written by start, by seekTo and by the codec thread, and read in the codec callbacks;
     * volatile makes each change visible across those threads.
     */
    private volatile boolean started = false;

    AsyncDecodeCore(Context context, int trackType) {
        super(context, trackType);

        codec = BaseMediaCodec.create(appContext, true);
        // This core receives the codec's input, output and error callbacks.
        codec.setListener(this);

        initHandler();
    }

    private void initHandler() {
        handler = HandlerFactory.getInstance().create("decode-BufferEnqueuer");
        handler.setListener(new AsyncMessageForwarder(new WeakReference<>(this)));
    }

    // #region Handler & Message
    private void handleMessage(Message msg) {
        if (msg.what == HANDLE_INPUT) {
            int index = msg.arg1;
            // Skips indices that arrive after the codec object is gone.
            if (codec.getCodec() != null) {
                handleInputBuffer(index);
            }
        }
    }

    /**
     * What-code for input-index messages; stop removes pending ones by this code.
     */
    private static final int HANDLE_INPUT = 1000;

    private static final class AsyncMessageForwarder implements HandlerQueue.MessageListener {

        WeakReference<AsyncDecodeCore> decoderRef;

        public AsyncMessageForwarder(WeakReference<AsyncDecodeCore> decoderRef) {
            this.decoderRef = decoderRef;
        }

        @Override
        public void onMessage(Message msg) {
            if (msg == null) {
                return;
            }
            AsyncDecodeCore decoder = decoderRef.get();
            if (decoder != null) {
                decoder.handleMessage(msg);
            }
        }
    }
    // #endregion Handler & Message

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public boolean hasOutput() {
        // Output counts as available only once the cache holds frames and has reached end of
        // stream.
        return frameCache != null && !frameCache.isEmpty() && frameCache.isEndOfStream();
    }

    /**
     * Initialize the decoder.
     *
     */
    @Override
    public boolean start() {
        if (!mediaExtractor.isPrepared()) {
            return false;
        }

        try {
            // Set before configuring, so that input callbacks firing as soon as codec.start runs
            // are not dropped.
            started = true;
            MediaFormat format = mediaExtractor.getFormat();
            codec.prepare(format);
            codec.start();
        } catch (Exception e) {
            // Any failure in prepare or start marks the core finished, reports
            // mediaCodecConfigFail and makes start return false.
            finished = true;
            notifyError(CodecError.DecoderError.mediaCodecConfigFail);
        }
        return !finished;
    }

    /**
     * Stop decoder.
     */
    @Override
    public void stop() {
        // Set first so that input callbacks arriving during teardown are ignored.
        finished = true;
        codec.stop();
        inputFeeder.stop();

        // Pending input indices are dropped, and the running task is awaited, before the codec is
        // released, so the handler thread never enqueues into a released codec.
        handler.removeMessages(HANDLE_INPUT);
        handler.waitTaskFinish();

        mediaExtractor.stop();
        codec.release();

        frameCache.clear();
    }

    /**
     * Posts the input buffer index to the handler thread.
     */
    private void postInputBuffer(int index) {
        Message msg = handler.obtainMessage();
        msg.what = HANDLE_INPUT;
        // arg1 carries the codec buffer index, and handleMessage reads it back on the handler
        // thread.
        msg.arg1 = index;
        handler.sendMessage(msg);
    }

    /**
     * Hands the available input buffer to the input feeder.
     *
     * @param index Buffer index.
     */
    private void handleInputBuffer(int index) {
        synchronized (frameLock) {
            try {
                inputFeeder.enqueueInput(codec.getCodec(), index);
            } catch (Exception e) {
                Logger.e("VideoDecodeCoreMCAsync", "handleInputBuffer: " + e.toString());
            }
        }
    }

    private void handleOutputBuffer(int index, MediaCodec.BufferInfo info) {
        try {
            // Runs on the codec callback thread, not the handler thread; failures are only logged.
            frameCache.onOutputBuffer(codec.getCodec(), index, info);
        } catch (Exception e) {
            Logger.e("VideoDecodeCoreMCAsync", "handleOutputBuffer: " + e.toString());
        }
    }

    @Override
    public void seekTo(long timeUs) {

        // Does nothing for a negative time, or until the extractor is prepared and the codec
        // initialized.
        if (!isReady() || timeUs < 0) {
            return;
        }

        synchronized (frameLock) {
            try {
                // Clearing started before the flush makes callbacks that race with the flush drop
                // their indices.
                started = false;
                codec.flush();

                frameCache.reset();
                // Both ends of the PTS range become the target, so seekTo(2000000) sets the range
                // to 2000000..2000000.
                frameCache.setPtsRange(timeUs, timeUs);
                frameCache.setEndOfStream(false);

                inputFeeder.seekTo(timeUs);

                // started is restored on the codec thread, so it turns true only after that thread
                // reaches this runnable.
                codec.runOnCodecThread(new Runnable() {
                    @Override
                    public void run() {
                        started = true;
                    }
                });

            } catch (Exception e) {
                Logger.e("VideoDecodeCoreMCAsync", "seekTo: " + e.toString());
            }
        }
    }

    /**
     * Callback when an input buffer becomes available; posts it to the handler thread.
     */
    @Override
    public void onInputBufferAvailable(int index) {
        // Input indices are dropped after stop, or when no codec exists.
        if (finished || codec.getCodec() == null) {
            return;
        }

        if (!started) {
            Logger.e("VideoDecodeCoreMCAsync", "onInputBufferAvailable, not start!");
            return;
        }

        postInputBuffer(index);
    }

    /**
     * Callback when an output buffer becomes available
     */
    @Override
    public void onOutputBufferAvailable(int index, MediaCodec.BufferInfo info) {

        // Unlike the input path, this path does not check finished.
        if (codec.getCodec() == null) {
            return;
        }

        if (!started) {
            Logger.e("VideoDecodeCoreMCAsync", "onOutputBufferAvailable, not start!");
            return;
        }

        handleOutputBuffer(index, info);
    }

    @Override
    public void onError(CodecError.ErrorInfo errorInfo) {
        notifyError(errorInfo);
    }
}
