/*
 * Contract for a texture-driven recorder that records segments. States and durations are reported
 * back through getState, isDurationReached and RecordListener, and RecorderController drives it
 * frame by frame.
 */
package com.cydelor.video.recorder;

import android.content.Context;

import com.cydelor.bzmedia.recorder.OnRecordPCMListener;
import com.cydelor.callback.FrameCallback;

public interface VideoRecorder {
    void renderFrame(Context context, int texture, int width, int height, int frameRate);

    void startRecord(Context context, String videoPath, int mode);

    void stopRecord();

    void setMaxDuration(long maxDuration);

    long getMaxDuration();

    void reset();

    void cancelRecord();

    void removeLastSegment();

    void clearSegments();

    boolean isDurationReached();

    int getState();

    void setRecordListener(RecordListener listener);

    void setPcmListener(OnRecordPCMListener pcmListener);

    void setTextureProcessor(FrameCallback textureProcessor);
}
