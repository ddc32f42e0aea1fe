/*
 * Sits between a frame source and a VideoRecorder. onFrame decides, from the recording flag and
 * the recorder state, whether to render, stop or reset. RecorderProxy forwards every call to the
 * recorder set with setRecorder, which must be called before any of them. The controller and its
 * proxy share the recording flag and the recorder reference.
 */
package com.cydelor.video.recorder;

import android.content.Context;

import com.cydelor.bzmedia.recorder.OnRecordPCMListener;
import com.cydelor.callback.FrameCallback;
import com.cydelor.common.utils.Logger;

/**
 * Record controller that drives a VideoRecorder through a RecorderProxy.
 */
public class RecorderController {
    protected Context context;
    private VideoRecorder recorder;
    protected RecorderProxy proxy;
    /**
     * Recomputed on every onFrame: the custom size is used only when both customWidth and
     * customHeight are positive, and -1 means unset.
     */
    protected boolean useCustomSize = false;
    protected int customWidth = -1;
    protected int customHeight = -1;
    protected int frameRate = 30;
    /**
     * Passed unchanged to VideoRecorder.startRecord.
     */
    protected int recordMode = 0;
    protected boolean recording = false;

    public RecorderController(Context context) {
        this.context = context.getApplicationContext();
        proxy = new RecorderProxy();
    }

    public RecorderProxy getProxy() {
        return proxy;
    }

    /**
     * Returns this so setup calls can be chained.
     */
    public RecorderController setRecorder(VideoRecorder recorder) {
        this.recorder = recorder;
        return this;
    }

    public RecorderController setFrameRate(int frameRate) {
        this.frameRate = frameRate;
        return this;
    }

    public void startRecord(String videoPath) {
        recording = true;
        Logger.d("RecorderController", "startRecord, current thread: " + Thread.currentThread().getId());
        proxy.startRecord(context, videoPath, recordMode);
    }

    public void stopRecord() {
        recording = false;
        Logger.d("RecorderController", "stop Record, current thread: " + Thread.currentThread().getId());
        // If the recorder is already stopped (state 3), it is not stopped a second time.
        if (proxy.getState() == 3) {
            return;
        }
        proxy.stopRecord();
    }

    /**
     * While not recording, each frame stops and resets the recorder unless it is already stopped.
     * A recorder that was never started is therefore stopped and reset on every frame.
     */
    public void onFrame(int t, int w, int h) {
        if (!recording) {
            if (proxy.getState() == 3) {
                return;
            }
            proxy.stopRecord();
            proxy.reset();
            return;
        }
        // 3: stopped, 4: idle
        if (proxy.getState() == 3 ||
                proxy.getState() == 4) {
            return;
        }
        // Reaching the maximum stops through the proxy, which also clears recording, so the next
        // frame takes the path above.
        if (proxy.isDurationReached()) {
            proxy.stopRecord();
            return;
        }
        useCustomSize = (customWidth > 0 && customHeight > 0);
        // The custom size replaces the frame's own size when it is set.
        proxy.renderFrame(context, t, useCustomSize ? customWidth : w, useCustomSize ? customHeight : h, frameRate);
    }

    public void cancelRecord() {
        proxy.cancelRecord();
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Forwards calls to the current VideoRecorder.
     */
    public class RecorderProxy {
        /**
         * Private, so only the controller creates it. As an inner class it reads the controller's
         * recorder and recording fields.
         */
        private RecorderProxy() {}

        public void renderFrame(Context context, int texture, int width, int height, int frameRate) {
            recorder.renderFrame(context, texture, width, height, frameRate);
        }

        public void startRecord(Context context, String videoPath, int mode) {
            recorder.startRecord(context, videoPath, mode);
        }

        public void stopRecord() {
            // Clearing the controller's flag here keeps onFrame consistent even when a stop comes
            // from the proxy directly.
            recording = false;
            recorder.stopRecord();
        }

        public void reset() {
            recorder.reset();
        }

        public void cancelRecord() {
            recorder.cancelRecord();
        }

        public void removeLastSegment() {
            recorder.removeLastSegment();
        }

        public void clearSegments() {
            recorder.clearSegments();
        }

        public void setMaxDuration(long maxDuration) {
            recorder.setMaxDuration(maxDuration);
        }

        public long getMaxDuration() {
            return recorder.getMaxDuration();
        }

        public boolean isDurationReached() {
            return recorder.isDurationReached();
        }

        public int getState() {
            return recorder.getState();
        }

        public void setRecordListener(RecordListener listener) {
            recorder.setRecordListener(listener);
        }

        public void setPcmListener(OnRecordPCMListener pcmListener) {
            recorder.setPcmListener(pcmListener);
        }

        public void setTextureProcessor(FrameCallback textureProcessor) {
            recorder.setTextureProcessor(textureProcessor);
        }
    }
}
