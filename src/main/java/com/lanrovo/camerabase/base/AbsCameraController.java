/*
 * Holds the state every camera controller shares (application context, screen size, orientation
 * listener, session parameters, capture wrapper and two callbacks) and leaves the camera
 * operations abstract. A caller sets the callbacks, then drives opening, preview, focus and
 * capture through the abstract methods. onDestroy closes the camera and then clears both
 * callbacks.
 */
package com.lanrovo.camerabase.base;

import android.content.Context;
import android.graphics.Rect;
import android.view.OrientationEventListener;

import com.lanrovo.camerabase.CameraType;
import com.lanrovo.camerabase.callback.CameraCallback;
import com.lanrovo.camerabase.callback.FrameCallback;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.SessionType;

/**
 * Base of the camera controllers made by CameraFactory: holds the session state (CamParam), the
 * callbacks and the screen size, and declares what a camera view asks of a controller.
 */
public abstract class AbsCameraController {
    protected final Context mContext;
    protected CameraType mCameraType;
    protected Size mSizeScreen = new Size(0, 0);
    protected OrientationEventListener mOrientationListener;
    /**
     * Final and created once, so getCamParam always returns the same live object; a caller that
     * edits it edits this controller's state.
     */
    protected final CamParam mCamParam = new CamParam();
    protected final CapturePictureWrapper mCapturePictureWrapper = new CapturePictureWrapper();
    protected CameraCallback mCameraCallback;
    protected FrameCallback mFrameCallback;

    public AbsCameraController(Context context) {
        // Keeps the application context instead of the one passed in, so a controller that
        // outlives an activity does not hold on to that activity.
        mContext = context.getApplicationContext();
    }

    public void setCameraCallback(CameraCallback callback) {
        mCameraCallback = callback;
    }

    public void setFrameCallback(FrameCallback callback) {
        mFrameCallback = callback;
    }

    public CamParam getCamParam() {
        return mCamParam;
    }

    public CameraType getCameraType() {
        return mCameraType;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Closes the camera and drops the callbacks. */
    public void onDestroy() {
        // Closes before nulling the callbacks, so a callback that closeCamera fires synchronously
        // can still reach its listener; after this, events have nowhere to go until new callbacks
        // are set.
        closeCamera();
        mCameraCallback = null;
        mFrameCallback = null;
    }

    public abstract void openCamera(SessionType sessionType);

    public abstract void closeCamera();

    public abstract void switchCamera();

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract void setSessionType(SessionType sessionType);

    public abstract void setFacing(Facing facing);

    public abstract void setFlash(Flash flash);

    public abstract void manualFocus(float x, float y);

    public abstract Rect getFocusCropRegion();

    public abstract void setFocusArea(Rect area);

    public abstract void autoFocus();

    public abstract void cancelAutoFocus();

    public abstract void capturePicture();

    public abstract boolean isInSwitchCamera();

    public abstract boolean isFlashSupport();

    public abstract boolean isFlashModeSupport(Flash flash);

    public abstract boolean needAutoFocusCall();
}
