/*
 * Creates a codec encode controller of the given type through CodecFactory, registers itself as
 * that controller's listener and error callback, and relays each event to one EncoderListener with
 * itself as the source. start stores the EncodeParam because onFinish reports its save path.
 * cancel sets a flag that blocks onFinish from then on, while onCancel is still relayed. Events
 * that arrive while no listener is set are dropped.
 */
package com.cydelor.slideplayersdk.export;

import android.content.Context;

import com.cydelor.codecsdk.base.audio.CodecFactory;
import com.cydelor.codecsdk.base.bean.MediaFrame;
import com.cydelor.codecsdk.base.codec.EncodeController;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.param.EncodeParam;

/**
 * Wraps an encode controller and forwards its callbacks
 */
final class EncoderWrapper implements
        EncodeController.EncodeListener, EncodeController.EncodeErrorCallback {

    private final Context appContext;

    private EncodeController encoder;
    private EncodeParam encodeParam;
    /**
     * Never reset, so after cancel this wrapper reports no finish for the rest of its life.
     */
    private boolean cancelled = false;

    private EncoderListener listener;
    private int lastError;

    @Override
    public void onErrorInfo(EncodeController c, CodecError.ErrorInfo error) {
        notifyErrorDetail(c, error);
    }

    EncoderWrapper(Context context, int type) {
        appContext = context.getApplicationContext();
        lastError = -100;
        initEncoder(type);
    }

    private void initEncoder(int type) {
        // The controller is created in the constructor, so every other method can call it
        // directly.
        encoder = CodecFactory.createEncodeController(appContext, type);
        encoder.setListener(this);
        encoder.setErrorCallback(this);
    }

    int getMode() {
        return encoder.getMode();
    }

    void pause() {
        encoder.pause();
    }

    void resume() {
        encoder.resume();
    }

    /**
     * Must run before the encoder finishes, because onFinish reads savePath from the stored param.
     */
    void start(EncodeParam param) {
        this.encodeParam = param;
        encoder.start(param);
    }

    boolean writeFrame(MediaFrame frame) {
        return encoder.writeFrame(frame);
    }

    void flushVideo() {
        encoder.flushVideo();
    }

    void flushAudio() {
        encoder.flushAudio();
    }

    void cancel() {
        // The flag is set before the encoder is cancelled, so a finish event raised during
        // cancellation is already blocked.
        this.cancelled = true;
        if (encoder != null) {
            encoder.cancel();
        }
    }

    void release() {
        if (encoder != null) {
            encoder.release();
        }
    }

    @Override
    public void onStart(EncodeController c) {
        if (listener != null) {
            listener.onStart(this);
        }
    }

    @Override
    public void onProgress(EncodeController c, long time) {
        if (listener != null) {
            // The long time is widened into the listener's float progress argument.
            listener.onProgress(this, time);
        }
    }

    @Override
    public void onCancel(EncodeController c) {
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    @Override
    public void onFinish(EncodeController c) {
        // Suppressed after cancel() so that a cancelled encode is not reported as a saved file.
        if (listener != null && !cancelled) {
            listener.onFinish(this, encodeParam.savePath);
        }
    }

    @Override
    public void onError(EncodeController c, CodecError.ErrorInfo error) {
        if (listener != null) {
            listener.onError(this, error.code);
        }
    }

    public void notifyErrorDetail(EncodeController c, CodecError.ErrorInfo error) {
        if (listener != null) {
            listener.onErrorDetail(this, error.code, error.message);
        }
    }

    void setListener(EncoderListener l) {
        // A single listener; setting a new one replaces the old, and null silences all events.
        this.listener = l;
    }

    // callback like interface
    interface EncoderListener {

        void onStart(EncoderWrapper encoder);

        void onProgress(EncoderWrapper encoder, float progress);

        void onError(EncoderWrapper encoder, int errorType);

        void onErrorDetail(EncoderWrapper encoder, int errorType, String msg);

        void onFinish(EncoderWrapper encoder, String savePath);

        void onCancel(EncoderWrapper encoder);
    }
}
