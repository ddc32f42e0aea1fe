package com.lanrovo.camerabase.base;

/**
 * Owns the buffers behind the camera frames it issues: when a frame is released, its data buffer
 * goes back to the camera through BufferCallback, to be filled again.
 */
@Deprecated
public class FrameManager {

    public interface BufferCallback {
        void onBufferAvailable(byte[] buffer);
    }

    private final BufferCallback mCallback;

    /** bufferCount: how many buffers the camera keeps in turn (CameraController asks for 2). */
    public FrameManager(int bufferCount, BufferCallback callback) {
        mCallback = callback;
    }

    void onFrameReleased(CameraFrame frame) {
        if (mCallback != null && frame.getData() != null) {
            mCallback.onBufferAvailable(frame.getData());
        }
    }
}
