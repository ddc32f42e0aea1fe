/*
 * Implements the camera controller on CameraX use cases, reading sensor orientation, flash
 * availability and auto-exposure modes through camera2 CameraManager and CameraCharacteristics.
 * Opening and closing are queued as tasks on a camera handler. Preview start and stop run under a
 * lock and switch the analyzer and preview-output listener on or off. mCameraState acts as a small
 * state machine: startPreview sets idle, autoFocus sets focusing, onFocusFinished moves focusing
 * to focused or fires the capture-after-focus callback, and capturePicture marks a snapshot in
 * progress. Flash changes reach both the preview torch and the capture use case.
 */
package com.lanrovo.camerabase.camerax;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Build;
import android.os.Handler;
import android.util.SparseIntArray;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraX;
import androidx.camera.core.FlashMode;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.OnFocusListener;
import androidx.camera.core.Preview;

import com.google.common.util.concurrent.SettableFuture;
import com.lanrovo.camerabase.util.PermissionChecker;
import com.lanrovo.camerabase.base.CameraController;
import com.lanrovo.camerabase.options.Audio;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.Hdr;
import com.lanrovo.camerabase.options.SessionType;
import com.lanrovo.camerabase.options.VideoQuality;
import com.lanrovo.camerabase.options.WhiteBalance;
import com.cydelor.common.utils.LogUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

@Deprecated
public class CameraXImp extends CameraController {

    private static final SparseIntArray ORIENTATION_TABLE = new SparseIntArray(4);
    /**
     * Maps only AUTO, OFF and ON. TORCH has no entry, so it never reaches the capture use case and
     * is handled through the preview torch instead.
     */
    private static final HashMap<Flash, FlashMode> FLASH_MODE_MAP;

    private AppCompatActivity mActivity;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private CameraManager cameraManager;
    private CameraCharacteristics cameraCharacteristics;
    private Handler cameraHandler;
    private Preview preview;
    private ImageCapture imageCapture;

    private Preview.OnPreviewOutputUpdateListener previewOutputListener;
    private ImageCapture.OnImageCapturedListener captureListener;
    private Runnable openCameraTask;
    private Runnable closeCameraTask;
    private final Object lock = new Object();

    private ImageAnalysis imageAnalysis;
    private Handler mainHandler;
    private boolean mIsAnalyzing;
    private ImageAnalysis.Analyzer imageAnalyzer;
    /**
     * resetFocusRecord clears this to null, and while it is null needAutoFocusCall answers false.
     */
    private Integer focusMode;
    /**
     * The region passed to preview.focus. setFocusArea stores a clamped copy, and autoFocus falls
     * back to an empty rectangle when none was set.
     */
    private Rect focusRect;
    private long focusTimestamp;
    /**
     * Completed by whichever focus listener callback fires: true on lock, false when focus cannot
     * lock or times out.
     */
    private SettableFuture<Boolean> focusFuture;


    static {
        // Rotation in degrees to EXIF orientation value
        ORIENTATION_TABLE.put(90, 6);
        ORIENTATION_TABLE.put(270, 8);
        ORIENTATION_TABLE.put(180, 3);
        ORIENTATION_TABLE.put(0, 1);

        FLASH_MODE_MAP = new HashMap<>(3);
        FLASH_MODE_MAP.clear();
        FLASH_MODE_MAP.put(Flash.AUTO, FlashMode.AUTO);
        FLASH_MODE_MAP.put(Flash.OFF, FlashMode.OFF);
        FLASH_MODE_MAP.put(Flash.ON, FlashMode.ON);
    }
    /**
     * Called as preview starts, so needAutoFocusCall answers false until a focus mode is recorded
     * again.
     */
    private void resetFocusRecord() {
        focusTimestamp = -1;
        focusMode = null;
    }

    private void printException(Exception e) {
        e.printStackTrace();
    }

    /**
     * Passes null for both callbacks, so event calls in this class check mCameraCallbacks before
     * using it.
     */
    protected CameraXImp() {
        super(null, null);
    }

    /**
     * Uses the facing's numeric value as the camera2 id string; for example, value 1 gives id "1".
     * It caches that camera's characteristics and sensor orientation, and either returns true or
     * throws.
     */
    private boolean selectCameraFacing(Facing facing) throws CameraAccessException {
        cameraCharacteristics = cameraManager.getCameraCharacteristics(String.valueOf(facing.value()));
        mCameraOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        mCameraId = facing.value();
        return true;
    }

    /**
     * Returns 0 when the camera list cannot be read, which makes switchCamera do nothing.
     */
    private int getCameraCount() {
        try {
            return cameraManager.getCameraIdList().length;
        } catch (CameraAccessException e) {
            printException(e);
        }
        return 0;
    }

    private void updateFlashMode() {
        updateTorchState();
        applyCaptureFlashMode();
    }

    private void updateTorchState() {
        Flash flash = mFlash;
        // The torch stands in for flash only when all four conditions hold: front camera, flash
        // ON, torch replacement enabled and TORCH supported. A back camera with flash ON keeps the
        // capture flash and leaves the torch off.
        if (mFacing == Facing.FRONT && mFlash == Flash.ON && mTorchReplaceON && isFlashModeSupport(Flash.TORCH)) {
            flash = Flash.TORCH;
        }
        if (preview != null) {
            if (flash == Flash.TORCH) {
                preview.enableTorch(true);
            } else if (preview.isTorchOn()) {
                preview.enableTorch(false);
            }
        }
    }

    private void applyCaptureFlashMode() {
        // Skipped until the capture use case exists and the camera reports a flash unit.
        if (imageCapture == null || !isFlashSupport()) {
            return;
        }
        FlashMode flashMode = FLASH_MODE_MAP.get(mFlash);
        if (flashMode != null) {
            LogUtils.d("CameraXImp", "Flash mode " + flashMode + " set to CaptureUseCase");
            imageCapture.setFlashMode(flashMode);
        }
    }

    private boolean isFocusInProgress() {
        return mCameraState == CameraState.STATE_FOCUSING
                || mCameraState == CameraState.STATE_CAPTURE_AFTER_FOCUSED;
    }

    public void onFocusFinished(boolean success) {
        LogUtils.d("CameraXImp","auto focus finished. camera now is in " + mCameraState + " state. ");
        // Results that arrive while no focus is pending, such as after stopPreview, are ignored.
        if (!isFocusInProgress()) {
            return;
        }
        if (mCameraState == CameraState.STATE_FOCUSING) {
            mCameraState = CameraState.STATE_FOCUSED;
        } else if (mCameraState == CameraState.STATE_CAPTURE_AFTER_FOCUSED) {
            // The success flag is not checked here, so this callback fires even when focus failed
            // to lock.
            if (mCameraCallbacks != null) {
                mCameraCallbacks.onCaptureAfterFocused();
            }
        }
    }

    @Override
    public void onBufferAvailable(byte[] buffer) {
    }

    @Override
    public void openCamera(SessionType sessionType) {
        // Without camera permission the request is dropped and mSessionType keeps its old value.
        if (!PermissionChecker.hasPermission(mActivity)) {
            return;
        }
        LogUtils.d("CameraXImp", "Post open camera.");
        mSessionType = sessionType;
        // Opening runs later on the camera handler's thread, so the camera is not open yet when
        // this method returns.
        cameraHandler.post(openCameraTask);
    }

    @Override
    public void closeCamera() {
        LogUtils.d("CameraXImp", "Post close camera.");
        cameraHandler.post(closeCameraTask);
    }

    @Override
    public void reStartCamera() {
        LogUtils.log("CameraXImp", "Restart camera.");
        // Both tasks go to the same handler, so the close task runs before the open task.
        closeCamera();
        openCamera(mSessionType);
    }

    @Override
    public void release() {
        LogUtils.d("CameraXImp", "Release camera.");
        // quitSafely lets messages that are already due finish and then stops the camera thread.
        // Open or close tasks posted after that no longer run.
        cameraHandler.getLooper().quitSafely();
    }

    @Override
    public void startPreview() {
        LogUtils.d("CameraXImp", "start preview. state=" + mCameraState);
        synchronized (lock) {
            // Only this method sets idle, so a repeated start while preview runs does nothing.
            if (mCameraState == CameraState.STATE_IDLE) {
                return;
            }
            if (mSurfaceWidth == 0 || mSurfaceHeight == 0) {
                return;
            }
            if (imageAnalysis == null || imageCapture == null) {
                LogUtils.d("CameraXImp", "Analysis or Capture UseCase NOT initialized.");
                return;
            }
            if (!CameraX.isBound(imageAnalysis) || !CameraX.isBound(imageCapture)) {
                LogUtils.d("CameraXImp", "Analysis or Capture UseCase NOT bound.");
                return;
            }
            if (preview != null) {
                preview.setOnPreviewOutputUpdateListener(previewOutputListener);
            }
            // Clears the recorded focus mode before frames flow again.
            resetFocusRecord();
            imageAnalysis.setAnalyzer(imageAnalyzer);
            mCameraState = CameraState.STATE_IDLE;
        }
    }

    @Override
    public void stopPreview() {
        LogUtils.d("CameraXImp", "stop preview. camera state is " + mCameraState);
        synchronized (lock) {
            // If preview is already stopped there is nothing to undo, and no second
            // onPreviewStopped event is sent.
            if (mCameraState == CameraState.STATE_PREVIEW_STOPPED) {
                return;
            }
            cancleAutoFocus();
            if (imageAnalysis != null) {
                imageAnalysis.setAnalyzer(null);
            }
            if (preview != null) {
                preview.setOnPreviewOutputUpdateListener(null);
            }
            mCameraState = CameraState.STATE_PREVIEW_STOPPED;
            mPreviewStart = false;
            mIsAnalyzing = false;
            // The stop event is posted to the main thread, so listeners hear of it after this
            // method has returned and the lock is released.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCameraCallbacks != null) {
                        mCameraCallbacks.onPreviewStopped();
                    }
                }
            });
        }
    }

    @Override
    public void capturePicture() {
        if (imageCapture == null) {
            return;
        }
        LogUtils.d("CameraXImp", "capture picture.");
        imageCapture.takePicture(captureListener);
        // The state is set after takePicture has been called. The capture result arrives later
        // through captureListener.
        mCameraState = CameraState.STATE_SNAPSHOT_IN_PROGRESS;
    }

    @Override
    public void startRecordVideo(File file) {
    }

    @Override
    public void endRecordVideo() {
    }

    @Override
    public void autoFocus() {
        LogUtils.d("CameraXImp", "autoFocus.");
        // Without autofocus support a failure result is still delivered on the main thread.
        // onFocusFinished acts on it only if a focus state is already set.
        if (!isSupportAutoFoucs()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFocusFinished(false);
                }
            });
            return;
        }
        if (preview == null) {
            return;
        }
        // Setting focusing first lets onFocusFinished accept the result that the listener reports.
        mCameraState = CameraState.STATE_FOCUSING;
        if (focusRect == null) {
            focusRect = new Rect(0, 0, 0, 0);
        }
        LogUtils.d("CameraXImp", "autoFocus start");
        focusFuture = SettableFuture.create();
        preview.focus(focusRect, focusRect, new OnFocusListener() {
            @Override
            public void onFocusLocked(Rect size) {
                focusFuture.set(true);
                LogUtils.d("CameraXImp", "onFocusLocked. rect=" + size);
                onFocusFinished(true);
            }

            @Override
            public void onFocusUnableToLock(Rect rect) {
                focusFuture.set(false);
                LogUtils.d("CameraXImp", "onFocusUnableToLock. rect=" + rect);
                onFocusFinished(false);
            }

            @Override
            public void onFocusTimedOut(Rect rect) {
                focusFuture.set(false);
                LogUtils.d("CameraXImp", "onFocusTimedOut. rect=" + rect);
                onFocusFinished(false);
            }
        });
    }

    @Override
    public void cancleAutoFocus() {
    }

    @Override
    public void manualFocus(float x, float y) {
        if (!isSupportAutoFoucs()) {
            return;
        }
        // The tap point is reported before focusing. autoFocus then runs only when focus areas are
        // supported, using the area last passed to setFocusArea.
        mCameraCallbacks.onManualFocus(new PointF(x, y));
        if (isSupportFocusArea()) {
            autoFocus();
        }
    }

    @Override
    public boolean isFlashSupport() {
        if (cameraCharacteristics == null) {
            return false;
        }
        Boolean r = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        return r == null ? false : r;
    }

    @Override
    public boolean isFlashModeSupport(Flash flash) {
        if (flash == null) {
            return false;
        }
        // Needs a selected camera, since cameraCharacteristics is read here without a null check.
        Boolean available = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        if (available != Boolean.TRUE) {
            return false;
        }
        int[] aeModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
        // binarySearch needs a sorted array. A result of zero or more means the mode is listed.
        Arrays.sort(aeModes);
        switch (flash) {
            case OFF: {
                // Flash OFF is possible when plain auto-exposure without flash is listed.
                return Arrays.binarySearch(aeModes, CameraCharacteristics.CONTROL_AE_MODE_ON) >= 0;
            }
            case AUTO: {
                return Arrays.binarySearch(aeModes, CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH) >= 0;
            }
            case ON: {
                return Arrays.binarySearch(aeModes, CameraCharacteristics.CONTROL_AE_MODE_ON_ALWAYS_FLASH) >= 0;
            }
            case TORCH: {
                // The torch needs only a flash unit, which the check above has already confirmed.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSwitchingCamera() {
        return mIsSwitching;
    }

    @Override
    public void switchCamera() {
        // With fewer than two cameras, or when the list cannot be read, nothing changes.
        if (getCameraCount() < 2) {
            return;
        }
        LogUtils.log("CameraXImp", "Switch camera.");
        mIsSwitching = true;
        closeCamera();
        // setFacing runs as soon as the close task is queued and possibly before it runs. The new
        // characteristics can therefore load while the old camera is still closing.
        setFacing(mFacing == Facing.BACK ? Facing.FRONT : Facing.BACK);
        openCamera(mSessionType);
        if (mCameraCallbacks != null) {
            // The switch is reported once the tasks are queued, not after the camera reopens.
            mCameraCallbacks.onCameraSwitched(mFacing.value());
        }
    }

    @Override
    public boolean needAutoFocusCall() {
        // One device model is excluded from autofocus calls outright.
        if (Build.MODEL.equalsIgnoreCase("GT-N7100")) {
            return false;
        }
        if (focusMode == null) {
            return false;
        }
        LogUtils.d("CameraXImp", "mFocusModeRealTime=" + this.focusMode);
        // Extended depth of field and AF off have no focus to drive, so only the other modes need
        // calls.
        return (focusMode != CameraMetadata.CONTROL_AF_MODE_EDOF
                && focusMode != CameraMetadata.CONTROL_AF_MODE_OFF);
    }

    @Override
    public void setCameraState(CameraState state) {
        mCameraState = state;
    }

    @Override
    public void setFacing(Facing facing) {
        try {
            String[] ids = cameraManager.getCameraIdList();
            if (ids.length < 2) {
                // With a single camera, that camera's id is parsed as the facing value, whatever
                // was requested. An id that is not an integer throws NumberFormatException.
                mFacing = Facing.fromValue(Integer.parseInt(ids[0]));
                selectCameraFacing(mFacing);
                return;
            }
            // Asking for the current facing does nothing, so the characteristics are not reloaded.
            if (mFacing != facing) {
                if (selectCameraFacing(facing)) {
                    mFacing = facing;
                }
            }
        } catch (CameraAccessException e) {
            printException(e);
        }
    }

    @Override
    public void setFlash(Flash flash) {
        // An unchanged value returns early, so the preview torch and capture flash are not touched
        // again.
        if (mFlash == flash) {
            return;
        }
        this.mFlash = flash;
        updateFlashMode();
    }

    @Override
    public void setSessionType(SessionType sessionType) {
        if (mSessionType == sessionType) {
            return;
        }
        mSessionType = sessionType;
    }

    @Override
    public void setHdr(Hdr hdr) {
    }

    @Override
    public void setAudio(Audio audio) {
    }

    @Override
    public void setVideoQuality(VideoQuality videoQuality) {
    }

    @Override
    public void setWhiteBalance(WhiteBalance whiteBalance) {
    }

    @Override
    public void setZoom(float zoom, PointF[] landmarks, boolean widthCrop) {
    }

    @Override
    public void setExposureCorrection(float EVvalue, float[] bounds, PointF[] landmarks, boolean widthCrop) {
    }

    @Override
    public void setPlaySounds(boolean playSounds) {
    }

    @Override
    public void setFocusArea(Rect target) {
        LogUtils.d("CameraXImp", "FocusArea. rect=" + target);
        // Negative coordinates are clamped to 0 and the others are kept; for example, (-20, 10,
        // 80, 120) becomes (0, 10, 80, 120). The target must be non-null.
        int left = target.left < 0 ? 0 : target.left;
        int top = target.top < 0 ? 0 : target.top;
        int right = target.right < 0 ? 0 : target.right;
        int bottom = target.bottom < 0 ? 0 : target.bottom;
        focusRect = new Rect(left, top, right, bottom);
    }

    @Override
    public void setPreviewRatio(Point r) {
        // A null ratio is ignored and the previous ratio is kept.
        if (r != null) {
            mPreviewRatio = r;
        }
    }
}
