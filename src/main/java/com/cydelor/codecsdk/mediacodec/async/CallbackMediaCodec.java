/*
 * Runs MediaCodec in asynchronous callback mode around one handler thread that also executes tasks
 * posted through runOnCodecThread. On Marshmallow and up the codec is taken from the pool on the
 * caller's thread and its callbacks are bound to this handler. Below that, setCallback is called
 * without a handler and the pool lookup is posted to the handler thread, with prepare blocking on
 * `lock` until it finishes. MediaCodec callbacks are forwarded to the listener, output format
 * changes are stored, and release waits for queued tasks before handing the codec back.
 */
package com.cydelor.codecsdk.mediacodec.async;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Message;

import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.thread.pool.HandlerFactory;
import com.cydelor.codecsdk.base.thread.pool.HandlerQueue;
import com.cydelor.codecsdk.base.util.ThreadUtils;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecConfigException;
import com.cydelor.common.utils.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * High version, making use of the MediaCodec asynchronous mode
 */
class CallbackMediaCodec extends BaseMediaCodec {
    private static final String TAG = "AsyncMediaCodecImpl";
    private static final int EVENT_SETUP_CODEC = -1000;
    private static final int EVENT_RUN_TASK = -1001;

    /**
     * Zero-length array used only as the monitor for the setup handshake between prepare and the
     * handler thread.
     */
    private final byte[] lock = new byte[0];

    private final CodecCallback codecCallback = new CodecCallback();
    private final HandlerQueue callbackHandler;

    /**
     * Set before notifying and read under `lock`: if setup finishes before the caller reaches its
     * wait, the flag is already true and the wait is skipped, so the notify is never missed.
     */
    private volatile boolean callbackDone = false;

    CallbackMediaCodec(Context context) {
        super(context);
        callbackHandler = HandlerFactory.getInstance()
                .create("decode-core-callback");
        // The handler queue holds this object only weakly, so messages that arrive after it is
        // collected are dropped in onMessage.
        callbackHandler.setListener(new WeakMessageCallback(new WeakReference<>(this)));
    }

    @Override
    public void prepare(final MediaFormat format) throws IOException {
        inputFormat = format;
        String mime = inputFormat.getString(MediaFormat.KEY_MIME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setupCodec(format);
        } else {
            callbackDone = false;
            // Single-element array so the anonymous Runnable can pass a setup IOException back to
            // the waiting caller.
            final IOException[] setupError = new IOException[1];
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        setupCodec(format);
                    } catch (IOException e) {
                        e.printStackTrace();
                        setupError[0] = e;
                    }
                    callbackDone = true;
                    synchronized (lock) {
                        ThreadUtils.notifyAllOn(lock);
                    }
                }
            };
            Message msg = callbackHandler.obtainMessage();
            msg.what = EVENT_SETUP_CODEC;
            msg.obj = runnable;
            callbackHandler.sendMessage(msg);

            // Blocks the caller until setup finishes; a setup IOException is rethrown to the caller.
            synchronized (lock) {
                if (!callbackDone) {
                    ThreadUtils.waitOn(lock, 0);
                }
            }
            if (setupError[0] != null) {
                throw setupError[0];
            }
        }
    }

    @Override
    public void start() throws MediaCodecConfigException {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // MediaCodec requires setCallback before configure for asynchronous mode, so this
                // order must stay.
                codec.setCallback(codecCallback, callbackHandler.getHandler());
            } else {
                codec.setCallback(codecCallback);
            }
            applyFormatDefaults();
            codec.configure(inputFormat, surface, null, 0);
            codec.start();
        } catch (Exception exception) {
            // Any failure, including a null `codec` when prepare did not run or failed, is wrapped
            // with only its text.
            throw new MediaCodecConfigException(exception.toString());
        }
    }

    @Override
    public void runOnCodecThread(Runnable task) {
        // Returns at once; the task runs later on the callback handler thread, in order with other
        // queued messages.
        Message msg = callbackHandler.obtainMessage();
        msg.what = EVENT_RUN_TASK;
        msg.obj = task;
        callbackHandler.sendMessage(msg);
    }

    private void handleMessage(Message msg) {
        int what = msg.what;
        // The two checks are separate ifs, but the event codes differ, so at most one branch runs
        // per message.
        if (what == EVENT_SETUP_CODEC) {
            Runnable task = (Runnable) msg.obj;
            if (null != task) {
                task.run();
            }
        }
        if (what == EVENT_RUN_TASK) {
            try {
                // Each posted task is preceded by codec.start(); if start or the task throws, the
                // listener gets mediaCodecDequeueFail and the exception itself is dropped.
                codec.start();
                Runnable task = (Runnable) msg.obj;
                if (null != task) {
                    task.run();
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError(CodecError.DecoderError.mediaCodecDequeueFail);
                }
            }
        }
    }

    @Override
    public void release() {
        // task在线程执行完之前，会一直等待
        callbackHandler.waitTaskFinish();
        // Runs only after the queue drains, so no posted task still uses the codec once it is
        // reset and returned.
        releaseCodec();
    }

    @Override
    public void stop() {

    }

    private class CodecCallback extends MediaCodec.Callback {

        @Override
        public void onInputBufferAvailable(MediaCodec codec, int inputBufferId) {
            if (listener != null) {
                listener.onInputBufferAvailable(inputBufferId);
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int outputBufferId, MediaCodec.BufferInfo bufferInfo) {
            if (listener != null) {
                listener.onOutputBufferAvailable(outputBufferId, bufferInfo);
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            // Codec errors whose text contains that code are not forwarded; every other
            // CodecException is reported as mediaCodecDequeueFail.
            if (listener != null && !e.toString().contains("0xffffffed")) {
                listener.onError(CodecError.DecoderError.mediaCodecDequeueFail);
            }
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            // Written on the callback thread whenever the decoder reports a new output format.
            outputFormat = format;
            Logger.info(TAG + "CB", "async decode; format changed: " + format.toString());
        }
    }

    private static final class WeakMessageCallback implements HandlerQueue.MessageListener {
        WeakReference<CallbackMediaCodec> owner;

        public WeakMessageCallback(WeakReference<CallbackMediaCodec> reference) {
            owner = reference;
        }

        @Override
        public void onMessage(Message msg) {
            // Null messages are ignored, as are messages for an owner that has been collected.
            if (msg == null) {
                return;
            }

            CallbackMediaCodec codec = owner.get();
            if (codec != null) {
                codec.handleMessage(msg);
            }
        }
    }
}
