/*
 * Defines the shared state and operation set of a camera backend. Callers open and close the
 * camera, start and stop preview, capture and focus through the abstract methods. Subclasses keep
 * the protected fields current so the final getters can report them. The constructor stores the
 * event and frame callbacks and creates a frame manager that reports buffers back through
 * onBufferAvailable. Orientation, preview listener, smoothing and torch-replacement settings are
 * plain stores here; a subclass reads them when it applies camera settings, as CameraXImp does
 * with the torch flag.
 */
package com.lanrovo.camerabase.base;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.MediaRecorder;

import com.melnetor.event.PreviewListener;
import com.lanrovo.camerabase.callback.CameraCallbacks;
import com.lanrovo.camerabase.callback.FrameCallback;
import com.lanrovo.camerabase.options.Audio;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.Hdr;
import com.lanrovo.camerabase.options.SessionType;
import com.lanrovo.camerabase.options.VideoCodec;
import com.lanrovo.camerabase.options.VideoQuality;
import com.lanrovo.camerabase.options.WhiteBalance;

import java.io.File;
import java.util.List;

@Deprecated
public abstract class CameraController implements FrameManager.BufferCallback {

    /**
     * Receives camera events. It can be null, since CameraXImp passes null here, so subclass code
     * checks it before firing an event.
     */
    protected CameraCallbacks mCameraCallbacks;
    protected FrameCallback mFrameCallback;

    protected Facing mFacing;
    /**
     * CameraXImp sets this from the facing's numeric value, the same number it uses as the camera2
     * id string.
     */
    protected int mCameraId;
    protected int mCameraOrientation;
    /**
     * Flash starts OFF and the session starts as PICTURE before any setter runs.
     */
    protected Flash mFlash = Flash.OFF;
    protected Hdr mHdr;
    protected SessionType mSessionType = SessionType.PICTURE;
    protected boolean mRestartOnSessionChange = false;
    protected Audio mAudio;
    protected VideoCodec mVideoCodec;
    protected VideoQuality mVideoQuality;
    protected int mDisplayOrientation;
    protected int mDeviceOrientation;
    protected int mPictureOrientation;
    protected MediaRecorder mMediaRecorder;
    protected WhiteBalance mWhiteBalance;
    protected float mZoomValue;
    protected float mExposureCorrectionValue;
    protected long mVideoMaxSize;
    protected int mVideoMaxDuration;
    protected boolean mPlaySounds;
    protected File mVideoFile;
    /**
     * Starts as preview-stopped. Subclasses move it through idle, focusing, focused and snapshot
     * states as preview, focus and capture requests arrive.
     */
    protected CameraState mCameraState = CameraState.STATE_PREVIEW_STOPPED;
    protected boolean mPreviewStart = false;
    /**
     * The default preview ratio is 4 by 3. CameraXImp.setPreviewRatio replaces it only when given
     * a non-null point.
     */
    protected Point mPreviewRatio = new Point(4, 3);
    protected boolean mIsSwitching = false;
    protected boolean mSmoothPreview = false;

    protected Size mPreviewSize;
    protected Size mPictureSize;
    protected boolean mIsCapturingImage = false;
    protected boolean mIsCapturingVideo = false;
    protected int mPreviewWidth;
    protected int mPreviewHeight;
    protected int mPicWidth;
    protected int mPicwHeight;

    protected int mPreviewFormat;
    protected boolean mSupportAutoFocus = false;
    protected boolean mSupportFocusArea = false;
    protected boolean mSupportFocusMeteringArea = false;

    protected PreviewListener mOnPreviewListener = null;
    /**
     * When true, a front camera asked for flash ON uses the torch instead, provided TORCH is
     * reported as supported; see CameraXImp.updateTorchState.
     */
    protected boolean mTorchReplaceON = false;

    protected FrameManager mFrameManager;

    public CameraController(CameraCallbacks callbacks, FrameCallback frameCallback) {
        mCameraCallbacks = callbacks;
        mFrameCallback = frameCallback;
        // The controller passes itself as the buffer callback, so buffers from the manager arrive
        // at onBufferAvailable.
        mFrameManager = new FrameManager(2, this);
    }

    public abstract void openCamera(SessionType sessionType);

    public abstract void closeCamera();

    public abstract void reStartCamera();

    /**
     * The default does nothing. A subclass overrides it to free its own resources, as CameraXImp
     * does by stopping its camera thread's looper.
     */
    public void release() {
    }

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract void capturePicture();

    public abstract void startRecordVideo(File file);

    public abstract void endRecordVideo();

    public abstract void autoFocus();

    public abstract void cancleAutoFocus();

    public abstract void manualFocus(float x, float y);

    public abstract boolean isFlashSupport();

    public abstract boolean isFlashModeSupport(Flash mode);

    public abstract void setFacing(Facing facing);

    public abstract void setFlash(Flash flash);

    public abstract void setSessionType(SessionType sessionType);

    public abstract void setHdr(Hdr hdr);

    public abstract void setAudio(Audio audio);

    public abstract void setVideoQuality(VideoQuality videoQuality);

    public void setDisplayOrientation(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
    }

    public void setDeviceOrientation(int deviceOrientation) {
        mDeviceOrientation = deviceOrientation;
    }

    public void setPictureOrientation(int orientation) {
        mPictureOrientation = orientation;
    }

    public abstract void setWhiteBalance(WhiteBalance whiteBalance);

    public abstract void setZoom(float zoom, PointF[] landmarks, boolean widthCrop);

    public abstract void setExposureCorrection(float EVvalue, float[] bounds, PointF[] landmarks, boolean widthCrop);

    public abstract void setPlaySounds(boolean playSounds);

    public abstract void setFocusArea(Rect target);

    public final Facing getFacing() {
        return mFacing;
    }

    public final int getCameraId() { return mCameraId; }

    public final int getCameraOrientation() { return mCameraOrientation; }

    public final Flash getFlash() {
        return mFlash;
    }

    public final SessionType getSessionType() {
        return mSessionType;
    }

    public final Hdr getHdr() {
        return mHdr;
    }

    public final Audio getAudio() {
        return mAudio;
    }

    public final VideoCodec getVideoCodec() {
        return mVideoCodec;
    }

    public final VideoQuality getVideoQuality() {
        return mVideoQuality;
    }

    public final WhiteBalance getWhiteBalance() {
        return mWhiteBalance;
    }

    public final float getZoomValue() {
        return mZoomValue;
    }

    public final float getExposureCorrectionValue() {
        return mExposureCorrectionValue;
    }

    public final long getVideoMaxSize() {
        return mVideoMaxSize;
    }

    public final int getVideoMaxDuration() {
        return mVideoMaxDuration;
    }

    public final CameraState getCameraState() { return  mCameraState; }

    public final boolean isCapturingVideo() {
        return mIsCapturingVideo;
    }

    /**
     * Returns a flag that stays false until a subclass sets it. CameraXImp's autoFocus and
     * manualFocus check it before doing any focus work.
     */
    public final boolean isSupportAutoFoucs() {
        return mSupportAutoFocus;
    }

    public final boolean isSupportFocusArea() {
        return mSupportFocusArea;
    }

    public final boolean isSupportFocusMeteringArea() {
        return mSupportFocusMeteringArea;
    }

    /**
     * Returns the stored Point itself rather than a copy, so changing it from outside changes the
     * controller's ratio.
     */
    public final Point getPreviewRatio(){
        return mPreviewRatio;
    }

    public final int getPictureWidth() {
        return mPicWidth;
    }

    public final int getPictureHeight() {
        return mPicwHeight;
    }

    public final int getPreviewWidth() {
        return mPreviewWidth;
    }

    public final int getPreviewHeight() {
        return mPreviewHeight;
    }

    public abstract void setCameraState(CameraState state);

    public abstract boolean isSwitchingCamera();

    public abstract void switchCamera();

    /**
     * Tells the caller whether the current focus mode needs explicit autofocus calls. CameraXImp
     * answers false when no mode is recorded, or when focus is fixed or off.
     */
    public abstract boolean needAutoFocusCall();

    public void setOnPreViewListener(PreviewListener previewListener){
        mOnPreviewListener = previewListener;
    }

    public void setSmoothPreview(boolean smooth){
        mSmoothPreview = smooth;
    }

    protected final Size computePictureSize() {
        return null;
    }

    protected final Size computePreviewSize(List<Size> sizeList) {
        return null;
    }

    public abstract void setPreviewRatio(Point r);

    public void setTorchReplaceOn(boolean on){
        mTorchReplaceON = on;
    }
}
