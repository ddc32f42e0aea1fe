/*
 * Only a successful startNewRecord (its file exists or could be made) adds a segment, zeroes the
 * frame count and starts counting; a failure reports -1 to the error listener, and the state
 * listener hears either outcome. Frames count until stopRecord, so 90 at 30 fps and speed 2 give
 * 1500 ms; stopping a running record reports, outside the lock, a copy of every segment kept since
 * clearRecordItem.
 */
package com.cydelor.bzmedia.recorder;

import com.cydelor.bzmedia.BZMedia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the BZMedia SDK's texture recorder, whose encoder is native. It keeps the settings,
 * makes each segment's file when recording starts, counts the frames it is handed and reports the
 * record time from them at the set frame rate; stopping reports the segments as the SDK does.
 * No pixels are encoded.
 */
public class VideoRecorderBase {

    public interface OnVideoRecorderStateListener {
        void onVideoRecorderStarted(boolean success);

        void onVideoRecorderStopped(List<RecorderItem> recorderItems, boolean success);
    }

    private final List<RecorderItem> items = new ArrayList<>();
    private OnVideoRecorderStateListener stateListener;
    private OnRecorderErrorListener errorListener;
    private OnRecordPCMListener pcmListener;
    private int previewWidth, previewHeight, recordWidth, recordHeight;
    private int videoRate = 30;
    private float recordSpeed = 1f;
    private boolean recording;
    private long frames;

    public void setOnVideoRecorderStateListener(OnVideoRecorderStateListener listener) {
        stateListener = listener;
    }

    public void setOnRecorderErrorListener(OnRecorderErrorListener listener) {
        errorListener = listener;
    }

    public void setOnRecordPCMListener(OnRecordPCMListener listener) {
        pcmListener = listener;
    }

    public void setNeedFlipVertical(boolean flip) {
    }

    public void setPreviewWidth(int width) {
        previewWidth = width;
    }

    public void setPreviewHeight(int height) {
        previewHeight = height;
    }

    public void setRecordWidth(int width) {
        recordWidth = width;
    }

    public void setRecordHeight(int height) {
        recordHeight = height;
    }

    public int getRecordWidth() {
        return recordWidth;
    }

    public int getRecordHeight() {
        return recordHeight;
    }

    public void setVideoRate(int rate) {
        videoRate = rate > 0 ? rate : 30;
    }

    public void setDisableFrameRate(boolean disable) {
    }

    public void setBitrateRatio(float ratio) {
    }

    public void setBitrateMode(int mode) {
    }

    public void setNeedAudio(boolean needAudio) {
    }

    public void setRecordSpeed(float speed) {
        recordSpeed = speed > 0 ? speed : 1f;
    }

    public void setAllFrameIsKey(boolean allKey) {
    }

    public void setRecordPixelFormat(BZMedia.PixelFormat format) {
    }

    public synchronized void startNewRecord(String path) {
        File file = new File(path);
        boolean ok;
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            ok = file.exists() || file.createNewFile();
        } catch (IOException e) {
            ok = false;
        }
        if (ok) {
            RecorderItem item = new RecorderItem();
            item.setVideoPath(path);
            items.add(item);
            frames = 0;
            recording = true;
        } else if (errorListener != null) {
            errorListener.onVideoError(-1, "can't create " + path);
        }
        if (stateListener != null) {
            stateListener.onVideoRecorderStarted(ok);
        }
    }

    public synchronized void updateTexture(int textureId) {
        if (recording) {
            frames++;
        }
    }

    /** Milliseconds recorded in the current segment. */
    public synchronized long getRecordTime() {
        return (long) (frames * 1000 / videoRate / recordSpeed);
    }

    public void stopRecord() {
        boolean wasRecording;
        synchronized (this) {
            wasRecording = recording;
            recording = false;
        }
        if (wasRecording && stateListener != null) {
            stateListener.onVideoRecorderStopped(new ArrayList<>(items), true);
        }
    }

    public synchronized RecorderItem getRecordItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public synchronized void clearRecordItem() {
        items.clear();
    }

    public void release() {
        stopRecord();
    }
}
