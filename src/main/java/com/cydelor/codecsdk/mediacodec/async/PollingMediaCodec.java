/*
 * Drives MediaCodec in synchronous mode using two dedicated handler threads. After start
 * configures and starts the codec, one message to each thread starts a loop: one dequeues input
 * buffer indices and the other dequeues output buffers, and valid ones are passed to the listener
 * on that loop's thread. The loops run until stop sets their volatile flags, after which stop
 * waits for both threads to finish. release only returns the codec to the pool, and
 * runOnCodecThread runs tasks inline on the caller's thread.
 */
package com.cydelor.codecsdk.mediacodec.async;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Message;

import com.cydelor.codecsdk.base.thread.pool.HandlerFactory;
import com.cydelor.codecsdk.base.thread.pool.HandlerQueue;
import com.cydelor.codecsdk.base.util.ThreadUtils;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecConfigException;
import com.cydelor.common.utils.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * MediaCodec polling mode
 */
@Deprecated
class PollingMediaCodec extends BaseMediaCodec {
    private static final String TAG = "AsyncMediaCodecImpl";
    private static final int EVENT_POLLING_INPUT = -2000;
    private static final int EVENT_POLLING_OUTPUT = -3000;

    /**
     * Input and output are polled on separate threads so a wait on one side never delays the
     * other.
     */
    private final HandlerQueue inputHandler;
    private final HandlerQueue outputHandler;
    /**
     * Only stop writes these, and only to true, so after stop this instance cannot poll again.
     */
    private volatile boolean inputStopped = false;
    private volatile boolean outputStopped = false;

    PollingMediaCodec(Context context) {
        super(context);
        inputHandler = HandlerFactory.getInstance().create("decode-core-inputBuffer");
        inputHandler.setListener(new WeakMessageCallback(new WeakReference<>(this)));

        outputHandler = HandlerFactory.getInstance().create("decode-core-outputBuffer");
        outputHandler.setListener(new WeakMessageCallback(new WeakReference<>(this)));
    }

    @Override
    public void prepare(MediaFormat format) throws IOException {
        inputFormat = format;
        String mime = inputFormat.getString(MediaFormat.KEY_MIME);
        setupCodec(inputFormat);
    }

    @Override
    public void start() throws MediaCodecConfigException {
        try {
            applyFormatDefaults();
            codec.configure(inputFormat, surface, null, 0);
            codec.start();
        } catch (Exception exception) {
            throw new MediaCodecConfigException(exception.toString());
        }
        // Polling begins only after configure and start succeed; a configuration error throws
        // before any loop is posted.
        startPolling();
    }

    @Override
    public void runOnCodecThread(Runnable task) {
        // There is no codec thread here: the task runs synchronously on the caller's thread, and
        // null is ignored.
        if (null != task) {
            task.run();
        }
    }

    @Override
    public void stop() {
        inputStopped = true;
        outputStopped = true;
        // Both threads are awaited so neither loop is still running when the codec is released.
        inputHandler.waitTaskFinish();
        outputHandler.waitTaskFinish();
    }

    @Override
    public void release() {
        // The polling loops are not ended here; only stop clears them.
        releaseCodec();
    }

    /**
     * Start to get the input and output buffer index polling.
     */
    private void startPolling() {
        inputHandler.sendEmptyMessage(EVENT_POLLING_INPUT);
        outputHandler.sendEmptyMessage(EVENT_POLLING_OUTPUT);
    }

    private void handleMessage(Message msg) {
        int what = msg.what;

        if (what == EVENT_POLLING_INPUT) {
            pollInputBuffers();
        }

        if (what == EVENT_POLLING_OUTPUT) {
            pollOutputBuffers();
        }
    }

    private void pollInputBuffers() {
        // This loop occupies the input handler thread until stop sets the flag; exceptions are
        // logged and polling continues.
        while (!inputStopped) {
            try {
                // The timeout is in microseconds, so this waits at most 1 ms; with the 5 ms sleep
                // below, an idle iteration takes about 6 ms.
                int inputBufferIndex = codec.dequeueInputBuffer(1000);
                boolean availableIndex = inputBufferIndex >= 0;
                Logger.debug(TAG, "inputBufferIndex: " + inputBufferIndex);

                if (availableIndex) {
                    onInputBufferAvailable(inputBufferIndex);
                } else {
                    ThreadUtils.sleepQuietly(5L);
                }
            } catch (Exception e) {
                // After an exception the loop retries at once without the 5 ms sleep.
                Logger.error(TAG, e.toString());
            }
        }
    }

    private void pollOutputBuffers() {
        while (!outputStopped) {
            try {
                // A fresh BufferInfo each pass keeps the object handed to the listener from being
                // overwritten by the next dequeue.
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 1000);

                // Any result other than the three INFO codes is treated as a buffer index: 3 is
                // forwarded as buffer 3, while INFO_TRY_AGAIN_LATER leads to a 5 ms sleep. A
                // format change is stored in `outputFormat` and also followed by a sleep.
                boolean availableIndex = true;
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    Logger.debug(TAG, "no output from decoder available");
                    availableIndex = false;
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Logger.debug(TAG, "decoder output buffers changed");
                    availableIndex = false;
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    outputFormat = codec.getOutputFormat();
                    Logger.debug(TAG, "decoder output format changed: " + outputFormat);
                    availableIndex = false;
                }
                Logger.debug(TAG, "outputBufferIndex: " + outputBufferIndex);

                if (availableIndex) {
                    onOutputBufferAvailable(outputBufferIndex, bufferInfo);
                } else {
                    ThreadUtils.sleepQuietly(5L);
                }
            } catch (Exception e) {
                Logger.error(TAG, e.toString());
            }
        }
    }

    /**
     * Called from the input polling thread, so the listener's input callback runs there.
     */
    public void onInputBufferAvailable(int index) {
        if (listener != null) {
            listener.onInputBufferAvailable(index);
        }
    }

    /**
     * Called from the output polling thread with the BufferInfo filled by dequeueOutputBuffer.
     */
    public void onOutputBufferAvailable(int index, MediaCodec.BufferInfo bufferInfo) {
        if (listener != null) {
            listener.onOutputBufferAvailable(index, bufferInfo);
        }
    }

    /**
     * Both handler queues share this dispatcher type; the message code decides which loop runs,
     * and a collected owner means the message is dropped.
     */
    private static final class WeakMessageCallback implements HandlerQueue.MessageListener {
        WeakReference<PollingMediaCodec> owner;

        public WeakMessageCallback(WeakReference<PollingMediaCodec> reference) {
            owner = reference;
        }

        @Override
        public void onMessage(Message msg) {
            if (msg == null) {
                return;
            }

            PollingMediaCodec codec = owner.get();
            if (codec != null) {
                codec.handleMessage(msg);
            }
        }
    }
}
