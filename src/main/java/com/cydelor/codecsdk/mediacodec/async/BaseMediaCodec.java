/*
 * Wraps a decoder MediaCodec borrowed from a shared pool. The codec is looked up by the MIME type
 * of the format passed to prepare, and it holds the input and output formats, the target surface
 * and the listener that receives buffer indices and errors. Subclasses implement prepare, start,
 * stop and release: setupCodec fills `codec` from the pool, applyFormatDefaults edits
 * `inputFormat` before configure, and releaseCodec resets the codec and returns it to the pool.
 * The create method picks the callback-driven subclass on Lollipop and up when asked for it and
 * the polling subclass otherwise, while createFallback gives the synchronous one.
 */
package com.cydelor.codecsdk.mediacodec.async;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.pool.CodecEntry;
import com.cydelor.codecsdk.base.pool.CodecKey;
import com.cydelor.codecsdk.base.pool.CodecManager;
import com.cydelor.codecsdk.base.util.DeviceUtils;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecConfigException;
import com.cydelor.common.utils.Logger;

import java.io.IOException;

public abstract class BaseMediaCodec {
    /**
     * Only the application context is kept, so an Activity passed in is not retained by this
     * object.
     */
    protected Context context;

    protected MediaCodec codec;
    protected CodecListener listener;
    protected Surface surface;

    protected MediaFormat inputFormat;
    protected MediaFormat outputFormat;

    /**
     * The pool entry that `codec` came from; releaseCodec hands this entry, not `codec`, back to
     * the pool, so it must stay set until release.
     */
    private CodecEntry codecAdapter;

    BaseMediaCodec(Context context) {
        this.context = context.getApplicationContext();
    }

    public abstract void prepare(MediaFormat format) throws IOException;

    public abstract void start() throws MediaCodecConfigException;

    /**
     * Default is a no-op, so on a subclass that does not override it the task is silently dropped.
     */
    public void runOnCodecThread(Runnable task) {
    }

    public abstract void stop();

    public abstract void release();

    protected void setupCodec(MediaFormat format) throws IOException {
        // acquire a codec for the mime type from the pool
        CodecKey key = new CodecKey(0, 0);
        key.setMimeType(format.getString(MediaFormat.KEY_MIME));
        codecAdapter = CodecManager.getInstance().acquireCodec(key);
        // A null entry from the pool becomes an IOException, so prepare fails and `codec` keeps
        // its previous value (null on a fresh instance, making isInitialized false).
        if (codecAdapter == null) {
            throw new IOException("codec can't find");
        }
        codec = codecAdapter.getMediaCodec();
    }

    /**
     * Adjusts the input format before configuring; on some devices the size is forced to 300x300.
     */
    protected void applyFormatDefaults() {
        // Edits `inputFormat` in place, so it needs prepare to have set it first; subclasses
        // assign the caller's MediaFormat directly, so the caller's object changes too. The frame
        // rate is set to 1 on every device.
        if (DeviceUtils.isSamsung(context)) {
            inputFormat.setInteger(MediaFormat.KEY_WIDTH, 300);
            inputFormat.setInteger(MediaFormat.KEY_HEIGHT, 300);
        }
        inputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 1);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setListener(CodecListener callback) {
        listener = callback;
    }

    public MediaCodec getCodec() {
        return codec;
    }

    /**
     * Flush failures, for example on a codec that is not executing, are only logged and never
     * reach the caller.
     */
    public void flush() {
        if (codec != null) {
            try {
                codec.flush();
            } catch (Exception e) {
                Logger.info("BufferAvailableCallback", "flush exception: " + e.getMessage());
            }
        }
    }

    public void releaseCodec() {
        if (null != codecAdapter) {
            Logger.debug("BufferAvailableCallback", "release: " + codecAdapter.getState());
            try {
                // An entry in state -2 is left alone: it is neither reset nor returned to the
                // pool.
                if (codecAdapter.getState() == -2) {
                    return;
                }

                // On API 21+ reset brings the codec back to the uninitialized state so the pool
                // can configure it again; older versions only stop it. If the reset, stop or
                // return throws, the entry is released from the pool instead of reused.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    long time = System.currentTimeMillis();
                    codecAdapter.getMediaCodec().reset();
                    Logger.debug("BufferAvailableCallback",
                            "codec reset cost : " + (System.currentTimeMillis() - time));
                } else {
                    codecAdapter.getMediaCodec().stop();
                }
                CodecManager.getInstance().returnCodec(codecAdapter);
            } catch (Exception e) {
                Logger.error("BufferAvailableCallback", "mediaCodecAdapter return to pool fail: " + e.toString());
                CodecManager.getInstance().releaseCodec(codecAdapter);
            }
        }
    }

    public boolean isInitialized() {
        return codec != null;
    }

    /**
     * Example: create(ctx, true) on API 21+ gives CallbackMediaCodec, on API 19 gives
     * PollingMediaCodec, and create(ctx, false) always gives PollingMediaCodec.
     */
    public static BaseMediaCodec create(Context context, boolean bufferAvailableEnable) {
        if (bufferAvailableEnable) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                return new CallbackMediaCodec(context);
            } else {
                return new PollingMediaCodec(context);
            }
        } else {
            return new PollingMediaCodec(context);
        }
    }

    public static BaseMediaCodec createFallback(Context context) {
        return new SyncMediaCodec(context);
    }

    /**
     * Callbacks arrive on whatever thread the subclass delivers from (the callback handler thread
     * or a polling thread), never necessarily the caller's.
     */
    public interface CodecListener {
        void onInputBufferAvailable(int index);

        void onOutputBufferAvailable(int index, MediaCodec.BufferInfo bufferInfo);

        void onError(CodecError.ErrorInfo error);
    }
}
