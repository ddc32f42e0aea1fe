/*
 * Reads decoded audio frames for a time range and passes each one to the processor's
 * outputListener, with an optional loop over the range. setSource creates the decoder and two
 * queues, setRangeUs clamps the range and posts the start messages, and rewind tears everything
 * down and starts again. The producer queue runs decoder.open() in a loop and also handles seeks
 * to startUs. The consumer queue reads frames, stamps them and decides end of stream. In loop mode
 * the consumer blocks on seekLock while the producer seeks back. volatile flags, together with the
 * inherited cancelled and finished fields, stop both loops.
 */
package com.cydelor.codecsdk.base.audio;

import android.content.Context;
import android.net.Uri;
import android.os.Message;

import com.cydelor.codecsdk.base.bean.AudioFrame;
import com.cydelor.codecsdk.base.codec.BaseDecoder;
import com.cydelor.codecsdk.base.codec.BaseMediaProcessor;
import com.cydelor.codecsdk.base.thread.pool.HandlerFactory;
import com.cydelor.codecsdk.base.thread.pool.HandlerQueue;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.util.ThreadUtils;
import com.cydelor.common.utils.Logger;

import java.lang.ref.WeakReference;

/**
 * Extends BaseMediaProcessor, so the range, timing, listener and flag fields it uses are
 * inherited.
 */
final class AutoAudioFrameReader extends BaseMediaProcessor {
    private BaseDecoder audioDecoder;
    private HandlerQueue producerThread;
    private HandlerQueue consumerThread;
    /**
     * seeking makes the producer's decode loop exit so a queued P_SEEK can run. The Done flags are
     * set when each loop returns.
     */
    private volatile boolean seeking;
    private volatile boolean released;
    private volatile boolean producerDone;
    private volatile boolean consumerDone;

    /**
     * Monitor for the consumer to wait on during a loop seek and for the producer's seek callback
     * to notify.
     */
    private final byte[] seekLock = new byte[0];
    private int frameSize;

    private Uri uri;

    public AutoAudioFrameReader(Context context, int type) {
        super(context);
        // The type argument is stored as the inherited bufferSize.
        bufferSize = type;
    }

    @Override
    public void setSource(Uri uri) {
        this.uri = uri;

        // Each call creates a new decoder and new queues.
        startThreads();
    }

    @Override
    public void setRangeUs(long startUs, long endUs, long durationUs) {
        // setSource must run first, because setRange reads the decoder's duration.
        setRange(startUs, endUs, durationUs);

        postStartMessages();
    }

    @Override
    public void rewind() {
        Logger.warn(TAG, "<shift> rewind: " + released);

        // Releases the current decoder and queues, then rebuilds them from the stored uri and the
        // existing range.
        releaseInner();
        startThreads();

        postStartMessages();
    }

    @Override
    public void destroy() {
        releaseInner();
    }

    @Override
    public void onStart() {
        finished = false;
    }

    @Override
    public void onFinish() {
        finished = true;
    }

    private void resetState() {
        // Clears flags left over from an earlier releaseInner so the new loops do not exit at
        // once.
        released = seeking = producerDone = consumerDone = false;
        cancelled = false;
    }

    /**
     * Both ends are clamped to [0, duration]. The endUs <= startUs check uses the unclamped
     * values, and an empty range stores -1 for both, so postStartMessages posts nothing.
     */
    private void setRange(long startUs, long endUs, long durationUs) {
        long maxUs = audioDecoder.getAudioInfo().duration;
        long clampedStartUs = Math.max(0, Math.min(startUs, maxUs));
        long clampedEndUs = Math.max(0, Math.min(endUs, maxUs));

        if (endUs <= startUs) {
            this.startUs = this.endUs = -1L;
        } else {
            this.startUs = clampedStartUs;
            this.endUs = clampedEndUs;
        }

        currentUs = durationUs;
        // paused turns on loop mode when durationUs is at least the segment length plus one.
        // Example: 1000000–3000000 with durationUs 5000000 gives 5000000 / 2000001 = 2, so it
        // loops; durationUs 1000000 gives 0, so it does not. After an empty range the divisor is
        // 1.
        paused = currentUs > 0 && (currentUs / (this.endUs - this.startUs + 1))  > 0;
    }

    private void startThreads() {
        // init
        resetState();
        // The factory registers the decoder with CodecManager; audioInfo and frameSize follow from
        // the new source.
        createDecoder(appContext);
        audioDecoder.setSource(uri);
        audioInfo = audioDecoder.getAudioInfo();
        frameSize = audioInfo.channels * 1024 * 2;

        // The producer queue comes from HandlerFactory and the consumer queue is created directly;
        // releaseInner treats them differently.
        producerThread = HandlerFactory.getInstance().create("AudioFrameReader producer");
        consumerThread = new HandlerQueue("AudioFrameReader consumer");
        producerThread.setListener(new ReaderHandler(PRODUCER, new WeakReference<>(this)));
        consumerThread.setListener(new ReaderHandler(CONSUMER, new WeakReference<>(this)));
    }

    private void consumeFrames() {
        int channels = audioInfo.channels;
        int sampleRate = audioInfo.sampleRate;
        // Computed once per run, from the range set before C_CONSUME was posted.
        long segmentUs = endUs - startUs;
        long loopDurationUs = 0;
        long durationUs = 0;

        loop: while (true) {
            if (released) {
                Logger.warn(TAG, "<shift> consumer exit");
                break;
            }

            if (cancelled) {
                Logger.warn(TAG, "<shift> consumer cancel");
                break;
            }

            // Once onFinish has run, the loop spins without reading until it is released or
            // cancelled.
            if (finished) continue;

            AudioFrame audioFrame = audioDecoder.readFrame(frameSize);
            if (audioFrame == null) continue;

            // presentation time
            audioFrame.setTimestamp(durationUs / 1000);

            // Example: 4096 bytes, 44100 Hz, 2 channels gives 4096 × 1000 / 44100 / 2 / 2 ≈ 23.22,
            // times 1000 = 23219.
            long frameDurationUs = (long)((audioFrame.data.length * 1000d / sampleRate / channels / 2) * 1000d);
            loopDurationUs += frameDurationUs;
            durationUs += frameDurationUs;
            // loopDurationUs counts one pass over the segment and is reset after each loop seek,
            // while durationUs keeps growing, so timestamps keep increasing across passes.
            boolean loopEnd = loopDurationUs / 1000 >= segmentUs;

            // loop playback
            boolean EOF = false;
            // Without looping the frame ends the stream once accumulated time / 1000 reaches
            // segmentUs. With looping the limit is currentUs, the durationUs given to setRangeUs.
            if (!paused) EOF = durationUs / 1000 >= segmentUs;
            else {
                EOF = durationUs / 1000 >= currentUs;
                if (!EOF) {
                    // While looping and short of the limit, the decoder's own end-of-stream mark
                    // is cleared so the loop continues.
                    audioFrame.setEndOfStream(false);

                    // the segment has been played once: seek back to its start and decode again
                    if (loopEnd) {
                        Message message = producerThread.obtainMessage();
                        message.what = P_SEEK;
                        message.obj = new Runnable() {
                            @Override
                            public void run() {
                                synchronized (seekLock) {
                                    ThreadUtils.notifyAllOn(seekLock);
                                }
                            }
                        };

                        // seeking is set before the P_SEEK is sent, so the producer leaves its
                        // decode loop and reaches the seek.
                        seeking = true;
                        // The message is sent while seekLock is held, so the callback cannot
                        // notify before waitOn has released the lock to wait.
                        synchronized (seekLock) {
                            producerThread.sendMessage(message);
                            ThreadUtils.waitOn(seekLock, -1L); // block consumer
                        }

                        // Decoding restarts only after the producer has seeked back to startUs.
                        seeking = false;
                        producerThread.sendEmptyMessage(P_DECODE);
                        loopDurationUs = 0;
                    }
                }
            }

            // eof
            if (EOF) {
                audioFrame.setEndOfStream(true);
            }

            if (outputListener != null) {
                outputListener.onOutput(this, audioFrame);
            }

            // Every frame is handed to the listener before this check, including the last one.
            if (EOF || audioFrame.isEndOfStream()) {
                Logger.warn(TAG, "<shift> consumer finish");
                break loop;
            }
        }

        consumerDone = true;
    }

    private void handleProducerMessage(Message message) {
        // The loop runs until cancelled, released or seeking is set, or until hasMoreFrames()
        // returns true, which the code logs as EOF.
        if (message.what == P_DECODE) {
            for (; true; ) {
                if (cancelled) break;

                if (released || seeking) {
                    Logger.info(TAG, "producer decode exit");
                    break;
                }

                BaseDecoder decoder = audioDecoder;
                // A null decoder makes the loop spin until a flag stops it.
                if (decoder == null) continue;

                if (decoder.hasMoreFrames()) {
                    Logger.info(TAG, "producer decode EOF");
                    break;
                }

                boolean ret = audioDecoder.open();
                // audioDecoder is read again because releaseInner may have cleared it during
                // open(). The loop pauses 10 only when open() failed and more frames are not
                // reported.
                if (!ret && audioDecoder != null && !audioDecoder.hasMoreFrames()) { // maybe audioDecoder is null.
                    Logger.info(TAG, "decode wait");
                    ThreadUtils.sleepQuietly(10L);
                }
            }

            producerDone = true;
        } else if (message.what == P_SEEK) {
            Logger.info(TAG, "producer decode seek");
            // seek to startUs
            if (audioDecoder != null) {
                audioDecoder.seek(startUs);
            }

            // A P_SEEK from postStartMessages has no callback; one from the consumer's loop
            // carries the Runnable that wakes it.
            Runnable callback = (Runnable) message.obj;
            if (callback != null) callback.run();
        }
    }

    private void postStartMessages() {
        // Nothing is posted for an empty range (-1 ends).
        if (startUs != -1L && endUs != -1L) {
            Logger.debug(TAG, "start time: " + startUs + " end time: " + endUs + ", totalTime: " + currentUs, new Object[0]);
            // The seek is queued before P_DECODE on the same producer queue, so decoding starts at
            // startUs; a start of 0 needs no seek.
            if (startUs > 0) producerThread.sendEmptyMessage(P_SEEK);
            producerThread.sendEmptyMessage(P_DECODE);
            consumerThread.sendEmptyMessage(C_CONSUME);
        }
    }

    private void releaseInner() {
        // seeking and released end the producer loop, and released also ends the consumer loop.
        seeking = released = true;
        finished = false;
        Logger.warn(TAG, "<shift> destroyInner");

        // Wakes a consumer blocked with no timeout in a loop seek, so shutdown can finish.
        synchronized (seekLock) {
            ThreadUtils.notifyAllOn(seekLock);
        }

        if (audioDecoder != null) audioDecoder.cancel();

        if (consumerThread != null) consumerThread.shutdown();

        // The producer queue is waited on rather than shut down; the decoder is closed only after
        // that, since the producer loop uses it.
        if (producerThread != null) producerThread.waitTaskFinish();

        if (audioDecoder != null) {
            audioDecoder.close();
            audioDecoder = null;
        }
    }

    private void createDecoder(Context context) {
        // The FFmpeg-named factory is always used here, whatever type was passed to the
        // constructor. Decoder errors go to dispatchError.
        audioDecoder = CodecFactory.createAudioDecoder(appContext, CodecFactory.DECODER_FF);
        audioDecoder.setAudioEnabled(true);
        audioDecoder.setFrameListener(new BaseDecoder.FrameListener() {
            @Override
            public void onErrorInfo(BaseDecoder decoder, CodecError.ErrorInfo errorInfo) {
                onError(decoder, errorInfo);
            }

            public void onError(BaseDecoder decoder, CodecError.ErrorInfo errorInfo) {
                dispatchError(errorInfo);
            }
        });
    }

    private final static String TAG = "AudioFrameReaderAuto";

    private final static int PRODUCER = 0x1;
    private final static int CONSUMER = 0x2;
    private final static int P_DECODE = 0x14;
    private final static int P_SEEK = 0x0A;
    private final static int C_CONSUME = 0x1E;

    /**
     * Sends producer messages to handleProducerMessage and runs consumeFrames for any consumer
     * message, while the reader is still reachable through its weak reference.
     */
    private static final class ReaderHandler implements HandlerQueue.MessageListener {
        private final WeakReference<AutoAudioFrameReader> readerRef;
        private final int handlerType;
        public ReaderHandler(int type, WeakReference<AutoAudioFrameReader> ref) {
            readerRef = ref;
            handlerType = type;
        }

        @Override
        public void onMessage(Message message) {
            if(null == message) {
                return;
            }

            if(null != readerRef.get()) {
                if (handlerType == PRODUCER) {
                    readerRef.get().handleProducerMessage(message);
                } else {
                    readerRef.get().consumeFrames();
                }
            }
        }
    }
}
