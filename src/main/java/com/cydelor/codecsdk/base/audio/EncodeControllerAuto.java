/*
 * Wraps one inner encode controller built by CodecFactory and replaces it with a DECODER_FF one
 * when, in DECODER_MC mode, the inner controller reports a MediaCodec encode error. onError only
 * records the switch: it sets shifting, the new mode, the progress base and the type 1 error
 * timestamp. The rebuild happens later in writeFrame or start through initAudioEncoder, which
 * restarts the encode with the same parameters after deleting the file already written. After a
 * switch, checkDirtyFrame drops frames newer than the recorded error timestamp, and onProgress
 * remaps early timestamps so reported progress does not move back. Inner callbacks are reposted to
 * mainHandler, and lock serializes controller replacement with resume, flush, cancel and release.
 */
package com.cydelor.codecsdk.base.audio;

import android.content.Context;
import android.os.Build;

import com.cydelor.codecsdk.base.bean.MediaFrame;
import com.cydelor.codecsdk.base.codec.EncodeController;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.param.EncodeParam;
import com.cydelor.common.utils.ArchiveUtils;
import com.cydelor.common.utils.Logger;

/**
 * 自动编码器，会根据参数和编码器的反馈尝试降级编码器，保证视频正常编码
 */
class EncodeControllerAuto extends EncodeController implements EncodeController.EncodeListener, EncodeController.EncodeErrorCallback {

    private final static String TAG = "EncodeControllerAuto";
    /**
     * The inner controller's pts at the moment of fallback; it stays -1 until onError sets it, and
     * onProgress remaps only while it is positive.
     */
    private long shiftBasePts = -1L;
    private EncodeController controller;
    private volatile boolean shifting;
    /**
     * Timestamps of the latest type 2 and type 1 frames given to writeFrame; onError copies the
     * type 1 value into errorPts1.
     */
    private volatile long lastType2Pts = -1000000L;
    private volatile long lastType1Pts = -1000000L;
    /**
     * -1000000L means no pending error point. While one is set, checkDirtyFrame drops newer frames
     * of that type and the matching flush method skips the inner flush.
     */
    private volatile long errorPts2 = -1000000L;
    private volatile long errorPts1 = -1000000L;

    /**
     * Guards replacement of controller against resume, flush, cancel and release; writeFrame and
     * pause do not take it.
     */
    private final byte[] lock = new byte[1];

    EncodeControllerAuto(Context context, int mode) {
        super(context);
        this.mode = mode;
        // Below Android M the mode is forced to DECODER_FF, so the fallback branch in onError,
        // which needs DECODER_MC, is never taken.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.mode = CodecFactory.DECODER_FF;
        }
        controller = initVideoEncoder();

    }

    private EncodeController initVideoEncoder() {
        // The wrapper registers itself as both listener and error callback, so every inner event
        // passes through its own callbacks before reaching its listeners.
        EncodeController encodeController = CodecFactory.createEncodeController(context, mode);
        encodeController.setListener(this);
        encodeController.setErrorCallback(this);
        return encodeController;
    }

    @Override
    public void start(EncodeParam param) {
        Logger.info(TAG, "prepare: " + param.savePath);
        if (controller != null) {
            controller.start(param);
            // A fallback already flagged is applied at once: the controller just started is
            // released and a new one is started.
            if (shifting) {
                initAudioEncoder();
            }
        }
    }

    @Override
    public void pause() {
        if (controller != null) {
            controller.pause();
        }
    }

    @Override
    public void resume() {
        synchronized (lock) {
            if (controller != null) {
                controller.resume();
            }
        }
    }

    @Override
    public boolean writeFrame(MediaFrame mediaFrame) {
        long pts = -1000000L;
        boolean restart = false;

        // Type 2 frames trigger the pending rebuild unconditionally; type 1 frames trigger it only
        // when video is not enabled, so with video the rebuild waits for the next type 2 frame.
        if (mediaFrame.getType() == 2) {
            lastType2Pts = mediaFrame.getTimestamp();
            pts = errorPts2;
            restart = shifting;

        } else if (mediaFrame.getType() == 1) {
            lastType1Pts = mediaFrame.getTimestamp();
            pts = errorPts1;
            restart = shifting && !isVideoEnabled();
        }

        // The triggering frame is not written and false is returned. Frames of any other type keep
        // the sentinel pts and are never treated as dirty.
        if (restart) {
            Logger.warn(TAG, "<shift>, frame type: " + mediaFrame.getType());
            initAudioEncoder();
            return false;
        }

        if (!checkDirtyFrame(mediaFrame, pts) && controller != null) {
            controller.writeFrame(mediaFrame);
        }

        return true;
    }

    private void initAudioEncoder() {
        synchronized (lock) {
            // Parameters are taken from the old controller before release, so the new one restarts
            // with the same settings.
            encodeParam = controller.getEncodeParam();
            controller.resume();
            controller.release();
            // Only the listener is detached; the old controller's error callback still points at
            // this wrapper.
            controller.setListener(null);

            // The file already written at savePath is deleted, so the new controller, built with
            // the mode set by onError, starts the output from scratch.
            ArchiveUtils.deleteFile(encodeParam.savePath);

            controller = initVideoEncoder();
            controller.start(encodeParam);
            shifting = false;
        }
    }

    /**
     * 判断代码运行期间是否又入队了错误帧，如果是则跳过
     */
    private boolean checkDirtyFrame(MediaFrame mediaFrame, long errPts) {
        // No error point recorded, so nothing is dropped.
        if (errPts == -1000000L) {
            return false;
        }

        // Example: errorPts1 = 5000. A type 1 frame at 6000 is dropped; a later one at 4000 clears
        // errorPts1 and is written, after which every type 1 frame passes.
        if (mediaFrame.getTimestamp() <= errPts) {
            if (mediaFrame.getType() == 2) {
                errorPts2 = -1000000L;
            } else if (mediaFrame.getType() == 1) {
                errorPts1 = -1000000L;
            }
            return false;
        }

        Logger.warn(TAG, "<shift> dirty frame, type: " + mediaFrame.getType() + ", pts: " + mediaFrame.getTimestamp() + ", errorPts: " + errPts);
        return true;
    }

    @Override
    public void flushVideo() {
        synchronized (lock) {
            if (cancelled) {
                return;
            }
            // Held back while a type 2 error point is pending.
            if (controller != null && errorPts2 == -1000000L) {
                controller.flushVideo();
            }
        }
    }

    @Override
    public void flushAudio() {
        synchronized (lock) {
            if (cancelled) {
                return;
            }
            if (controller != null && errorPts1 == -1000000L) {
                controller.flushAudio();
            }
        }
    }

    @Override
    public void release() {
        synchronized (lock) {
            if (controller != null) {
                Logger.printf(TAG, "destroy");
                controller.release();
                // Once null, the forwarding methods' null checks skip the inner call.
                controller = null;
            }
        }
    }

    @Override
    public int getMode() {
        // Reports the current mode, which becomes DECODER_FF after a fallback.
        return mode;
    }

    @Override
    public void cancel() {
        synchronized (lock) {
            if (cancelled) {
                return;
            }
            if (controller != null) {
                Logger.printf(TAG, "video muxer cancel ");
                controller.cancel();
            }
        }
    }

    @Override
    public boolean isVideoEnabled() {
        if (controller != null) {
            return controller.isVideoEnabled();
        }
        return false;
    }

    @Override
    public void onStart(EncodeController encoder) {
        initMuxer();
    }

    @Override
    public void onFinish(EncodeController encoder) {
        shouldStop();
    }

    @Override
    public void onProgress(EncodeController encoder, long pts) {
        // 切换编码器后，将较小的 pts 映射到切换点之后，避免进度回退
        final long refPts = pts;
        long curPts = refPts;
        // Maps pts in [0, base+1000) onto [base, base+1000). Example: base 4000, pts 2500 gives
        // 2500*1000/5000 = 500, so 4500; pts 0 gives 4000; pts 5000 and above pass unchanged.
        if (shiftBasePts > 0 && refPts < shiftBasePts + 1000) {
            long delta = 1000;
            long ratio = refPts * 1000 / (shiftBasePts + delta);
            curPts = ratio + shiftBasePts;
        }
        postPtsCallback(curPts);
    }

    @Override
    public void onCancel(EncodeController encodeController) {
        stopMuxer();
    }

    @Override
    public void onError(EncodeController encoder, CodecError.ErrorInfo error) {
        // 硬编码出现错误时，尝试使用软编码
        boolean shift = CodecError.GeneralError.isMediaCodecEncodeError(error.code);
        // The fallback is reported to the error callback as mediaCodecEncodeFallbackFail instead
        // of reaching the listener. Every other error goes to the listener on the main thread.
        if (mode == CodecFactory.DECODER_MC && shift) {
            synchronized (lock) {
                shifting = true;
                mode = CodecFactory.DECODER_FF;
                // The failing encoder's pts becomes the base for the remapping in onProgress.
                shiftBasePts = encoder.getCurrentPts();
                errorPts1 = lastType1Pts;
            }
            notifyErrorCallback(CodecError.EncoderError.mediaCodecEncodeFallbackFail);
        } else {
            notifyListener(error);
        }
    }

    @Override
    public void onErrorInfo(EncodeController o, CodecError.ErrorInfo errorInfo) {
        forwardError(o, errorInfo);
    }

    /**
     * Unlike notifyErrorCallback, this calls the error callback on the calling thread, naming this
     * wrapper as the source.
     */
    public void forwardError(EncodeController encodeController, CodecError.ErrorInfo errorInfo) {
        if (errorCallback != null) {
            errorCallback.onErrorInfo(this, errorInfo);
        }
    }

    private void initMuxer() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyStart();
            }
        });
    }

    private void postPtsCallback(long pts) {
        // Values below 1 are raised to 1 before posting.
        final long ref = Math.max(1, pts);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyProgress(ref);
            }
        });
    }

    private void stopMuxer() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyCancelled();
            }
        });
    }

    private void shouldStop() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyFinished();
            }
        });
    }

    private void notifyListener(CodecError.ErrorInfo errorInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(EncodeControllerAuto.this, errorInfo);
                }
            }
        });
    }

    private void notifyErrorCallback(CodecError.ErrorInfo errorInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (errorCallback != null) {
                    errorCallback.onErrorInfo(EncodeControllerAuto.this, errorInfo);
                }
            }
        });
    }
}
