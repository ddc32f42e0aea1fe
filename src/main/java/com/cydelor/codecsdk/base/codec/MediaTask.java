/*
 * Base for media tasks that keep the application context and a frame count; subclasses start from
 * a DecodeParam, report through ProcessListener, and implement stop.
 */
package com.cydelor.codecsdk.base.codec;

import android.content.Context;

import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.param.DecodeParam;

/**
 * this is the common controller for media
 */

public abstract class MediaTask {

    protected Context context;

    protected int frameCount;

    public MediaTask(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Stops the video task
     */
    public abstract void stop();

    public abstract void start(DecodeParam param, ProcessListener listener);

    /**
     * Task lifecycle callbacks; progress is reported as a float.
     */
    public interface ProcessListener {
        void onStart(MediaTask task);

        void onError(MediaTask task, CodecError.ErrorInfo errorInfo);

        void onProgress(MediaTask task, float progress);

        void onCancel(MediaTask task);

        void onFinish(MediaTask task);
    }
}
