package com.lanrovo.camerabase.callback;

/**
 * Receives each NV21 preview frame with its size.
 */
public interface FrameCallback {
    void onPreviewFrame(byte[] data, int width, int height);
}
