/*
 * Abstract base for audio processors that read a source over a time range and emit AudioFrames to
 * an OutputListener, reporting failures to an ErrorListener. Subclasses implement the source,
 * range, rewind and destroy methods. cancel only raises the shared volatile cancelled flag, and
 * onStart and onFinish are empty hooks.
 */
package com.cydelor.codecsdk.base.codec;

import android.content.Context;
import android.net.Uri;

import com.cydelor.codecsdk.base.bean.AudioFrame;
import com.cydelor.codecsdk.base.bean.AudioInfo;
import com.cydelor.codecsdk.base.observer.ObservableHolder;
import com.cydelor.codecsdk.base.error.CodecError;

public abstract class BaseMediaProcessor extends ObservableHolder {

    protected volatile boolean cancelled;
    protected volatile boolean finished;
    protected int bufferSize;
    protected Context appContext;

    protected AudioInfo audioInfo = new AudioInfo();
    /**
     * -1 marks a bound or position as unset, and all three start that way.
     */
    protected long startUs = -1;
    protected long endUs = -1;
    protected long currentUs = -1;
    protected boolean paused;
    protected OutputListener outputListener;
    protected ErrorListener errorListener;

    public BaseMediaProcessor(Context context) {
        appContext = context.getApplicationContext();
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    public abstract void setSource(Uri uri);

    /**
     * Sets the range with no current position, passing -1 for currentUs.
     */
    public void setRange(long startUs, long endUs) {
        setRangeUs(startUs, endUs, -1L);
    }

    public abstract void setRangeUs(long startUs, long endUs, long currentUs);

    /**
     * Only raises the flag; this class never clears it or stops any work.
     */
    public void cancel() {
        cancelled = true;
    }

    protected void dispatchError(CodecError.ErrorInfo errorInfo) {
        // Errors are dropped when no error listener is set.
        if (errorListener != null) {
            errorListener.onError(this, errorInfo);
        }
    }

    public void onStart() {}

    public abstract void rewind();

    public void onFinish() {}

    public void setOutputListener(OutputListener outputListener) {
        this.outputListener = outputListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public abstract void destroy();

    public interface OutputListener {
        void onOutput(BaseMediaProcessor mp, AudioFrame frameAudio);
    }

    public interface ErrorListener {
        void onError(BaseMediaProcessor processor, CodecError.ErrorInfo errorInfo);
    }

}
