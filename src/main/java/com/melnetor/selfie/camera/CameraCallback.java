/*
 * Declares the calls a camera component makes on its host: setting facing and mirroring, querying
 * face count, camera side and recording state, passing timestamps, face parameters and filter,
 * video, makeup and photo paths, and reporting readiness, capture start, preview frames and
 * loading state.
 */
package com.melnetor.selfie.camera;

import com.cydelor.render.param.ParamFace;

public interface CameraCallback {
    public void setCameraFacing(int facing);
    public int getFaceCount();
    public boolean isFrontCamera();
    public boolean isRecording();

    public void setMirror(boolean isMirror);
    public void setTimestamp(long nanoseconds);

    /**
     * The parameter is spelled isCaptrue; implementations must match this signature.
     */
    public void applyFaceParam(ParamFace param, boolean isCaptrue, boolean isFront);

    public void setFilterPath(String path);
    public void setVideoPath(String path, long duration);
    public void setMakeupPath(String path, String name);

    public void onCameraReady();

    public void onCaptureStart();

    public void setPhotoPaths(String[] paths, int orientation);

    public void setFlashEnabled(boolean enabled);

    /**
     * Receives each raw preview frame together with its pixel size.
     */
    public void onPreviewFrame(byte[] data, int width, int height);

    public void showLoading();
    public void hideLoading();
}
