package com.melnetor.tracker;

import android.content.Context;

import com.cydelor.rttracker.FaceHairTracker;
import com.cydelor.rttracker.FrameInput;
import com.cydelor.rttracker.RTResultFace;

/**
 * Tracks the faces in camera preview frames (NV21) for the camera view, on the rttracker face
 * tracker: the rotations set here go with each frame tracked.
 */
public class FaceTracker {
    private final FaceHairTracker tracker;
    private final FrameInput input = new FrameInput();

    public FaceTracker(Context context) {
        tracker = new FaceHairTracker(context.getApplicationContext());
    }

    public void setTrackMode(int mode) {
        tracker.setTrackMode(mode);
    }

    /** The rotation that turns a frame upright for detection. */
    public void setDetectRotate(int rotate) {
        input.detectRotate = rotate;
    }

    /** The rotation the camera sensor is mounted at. */
    public void setCameraRotate(int rotate) {
        input.imageRotate = rotate;
    }

    /** The tracker's detect mode: 0 is the precise one. */
    public void setPrecisionType(int type) {
        tracker.setDetectMode(type);
    }

    public RTResultFace track(byte[] data, int width, int height) {
        input.data = data;
        input.width = width;
        input.height = height;
        return tracker.trackFace(input);
    }

    public void release() {
        tracker.release();
    }
}
