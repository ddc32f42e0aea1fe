/*
 * Abstract base for audio decoders, declaring the source, open, frame-reading, seek, cancel and
 * close operations that subclasses implement. It holds the application context, an AudioInfo that
 * subclasses fill, and two listeners. dispatchStatus and dispatchError forward lifecycle, progress
 * and error events to the decoder listener.
 */
package com.cydelor.codecsdk.base.codec;

import android.content.Context;
import android.net.Uri;

import com.cydelor.codecsdk.base.bean.AudioFrame;
import com.cydelor.codecsdk.base.bean.AudioInfo;
import com.cydelor.codecsdk.base.callback.CodecListener;
import com.cydelor.codecsdk.base.observer.ObservableHolder;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.listener.ErrorListener;
import com.cydelor.common.utils.Logger;

public abstract class BaseDecoder extends ObservableHolder {

    protected Context appContext;
    /**
     * Non-null from construction, and getAudioInfo returns this same instance rather than a copy.
     */
    protected AudioInfo audioInfo = new AudioInfo();
    protected FrameListener frameListener;
    protected DecoderListener decoderListener;

    /**
     * Starts as true; this class stores it but never reads it.
     */
    protected boolean audioEnabled = true;

    protected int trackIndex;
    public BaseDecoder(Context context) {
        // Keeps the application context instead of the context passed in, so context must be
        // non-null.
        this.appContext = context.getApplicationContext();
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }


    public abstract void setSource(Uri uri);

    /**
     * 打开解码器:<br/>
     * - 成功: 返回 true <br/>
     * - 失败: 返回 false
     */
    public abstract boolean open();

    /**
     * 关闭解码器
     */
    public abstract void close();

    public abstract boolean hasMoreFrames();

    public abstract void cancel();

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public void setDecoderListener(DecoderListener decoderListener) {
        this.decoderListener = decoderListener;
    }

    public AudioInfo getAudioInfo() {
        return this.audioInfo;
    }

    // status 1: 初始化完成, 7: 进度
    protected void dispatchStatus(String tag, int status, long progressTime) {
        // Events are dropped silently while no decoder listener is set. Status values other than 1
        // and 7 are ignored, and progressTime is used only for status 7.
        if (decoderListener == null) {
            return;
        }
        if (status == 1) {
            Logger.info(tag, "lifecycle-onDecodeInitFinish, self: " + this.hashCode());
            decoderListener.onComplete(this);
        } else if (status == 7) {
            decoderListener.onProgress(this, progressTime);
        }
    }

    protected void dispatchError(CodecError.ErrorInfo errorInfo) {
        if (this.decoderListener != null) {
            this.decoderListener.onError(this, errorInfo);
        }
    }

    public abstract void seek(long timeUs);
    public abstract AudioFrame readFrame(int findNextDiff);


    public interface DecoderListener extends CodecListener<BaseDecoder> {}

    public interface FrameListener extends ErrorListener<BaseDecoder> {}

}
