package com.lanrovo.camerabase.callback;

import android.graphics.PointF;
import android.graphics.SurfaceTexture;

import com.lanrovo.camerabase.base.CamParam;

/**
 * The events a camera controller reports to its view.
 */
public interface CameraCallback {
    void onCameraOpened();

    void onCameraOpenFail();

    void onCameraClosed();

    /** The preview texture of a new session, before the camera has opened. */
    void onSurfaceTextureReady(SurfaceTexture surfaceTexture);

    /** Parameters are set; the preview is about to start. */
    void beforeStartPreview();

    /** The first preview frame has arrived. */
    void onStartPreview();

    void onStopPreview();

    /** The device rotation, and with it the picture rotation, changed. */
    void onCamParamChanged(CamParam param);

    /** A switch of camera has ended; the argument is the new camera id. */
    void onSwitchFinish(int mode);

    void onManualFocus(PointF pointF);

    /** The focus asked for before a capture has finished. */
    void onAutoFocusFinish();

    /** A picture taken by the camera, as NV21 cropped to the preview ratio. */
    void onPictureCaptured(byte[] bytes, int width, int height, int degrees);
}
