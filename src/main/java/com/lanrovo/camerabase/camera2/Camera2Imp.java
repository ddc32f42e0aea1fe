/*
 * Drives one Camera2 device on behalf of CameraController. openCamera starts OpenCameraThread,
 * which opens the device and builds two YUV ImageReader surfaces, one for preview and one for
 * stills. It then waits for the capture session and posts a message that runs startPreview on the
 * main looper. Preview frames are copied into reusable buffers and passed to onPreviewFrame, and
 * still images go to onPictureTaken. Focus, precapture metering and still capture are chains of
 * capture requests. Three CaptureCallback objects interpret their results, and all of them share
 * the AF/AE bookkeeping fields. closeCamera cancels and joins any open thread before it tears down
 * the session, the device and the readers.
 */
package com.lanrovo.camerabase.camera2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureRequest.Builder;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.core.app.ActivityCompat;

import com.lanrovo.camerabase.util.PreviewConfig;
import com.lanrovo.camerabase.util.PermissionChecker;
import com.lanrovo.camerabase.util.ScreenHelper;
import com.lanrovo.camerabase.util.SizeChecker;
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
import com.cydelor.mediabridgelib.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Fields not declared here, such as mCameraId, mFacing, mFlash, mSessionType, mPreviewRatio,
 * mPreviewWidth/mPreviewHeight, mCameraState, mPreviewStart, mIsSwitching and mCameraCallbacks,
 * belong to CameraController, and this class reads and writes them directly.
 */
@Deprecated
public class Camera2Imp extends CameraController {

    private static final String TAG = "Camera2Imp";

    /**
     * Unboxes optional metadata values. For example, if SENSOR_ORIENTATION is absent the null
     * becomes 0 rather than causing an unboxing failure.
     */
    private static int intOrDefault(Integer i, int defaultInt) {
        if (i != null) {
            return i;
        }
        return defaultInt;
    }

    /**
     * Records how far a precapture/capture chain has progressed. runPrecapture sets
     * WAITING_PRECAPTURE and doCapture sets TAKEN. The preview callback clears it to null whenever
     * it sees a new sensor timestamp, and so does the focus timeout.
     */
    private enum InternalAeState {
        WAITING_PRECAPTURE,
        WAITING_NON_PRECAPTURE,
        TAKEN
    }

    /**
     * Hook for startPreviewRequest. It runs after the default AF, flash and CONTROL_MODE keys are
     * written and before the preview target is added, so it can override those keys or set a
     * request tag.
     */
    private interface BuilderConfigurer {
        void configure(Builder builder);
    }

    // per camera device
    private CameraDevice mCameraDevice;
    /**
     * Set only after the capture session is created in onOpened, and nulled at the start of every
     * open. startPreview and startPreviewRequest return early while it is null, so a non-null
     * value means the open completed.
     */
    private CameraCharacteristics mCharacteristics;
    /**
     * Holds up to 5 preview images, while the picture reader holds 3. Both are created in
     * buildSurfaces and closed under their own locks in closeCamera.
     */
    private ImageReader mPreviewReader;
    private ImageReader mPictureReader;

    /**
     * Assigned in onConfigured unless the open was cancelled. It is closed and nulled in
     * closeCamera or when configuration fails.
     */
    private CameraCaptureSession mCaptureSession;
    private Context mContext;
    private CameraManager mCameraManager;

    /**
     * Dimensions rounded down to a multiple of 4, and ensureBuffers sizes its arrays from them as
     * w*h*3/2 bytes (YUV 4:2:0). For example, 1278x718 becomes 1276x716, and each buffer is then
     * 1370424 bytes.
     */
    private int mAlignedWidth, mAlignedHeight;
    private com.lanrovo.camerabase.base.Size mFinalSize;
    /**
     * Taken from ScreenHelper in the constructor. Size selection uses them, and startPreview
     * refuses to run while either is 0.
     */
    private int mScreenWidth, mScreenHeight;
    private int mLimit;

    /**
     * The point passed to manualFocus, handed back unchanged with every onFocusFinished and
     * onFocusBegin callback.
     */
    private PointF mFocusPoint;

    // lock for starting and stopping preview
    private Object mLock = new Object();

    // lock held while opening the camera
    private Lock mCameraLock = new ReentrantLock();

    // handler for async operation
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is posted by OpenCameraThread after a successful open and starts the
            // preview on the main looper. Message 2 is posted by finishOpen after a failed open
            // and reports onCameraError(-1). mHandler is also the handler for session and capture
            // callbacks and for the focus timeout, so all of those run on the main thread.
            switch (msg.what) {
                case 1:
                    startPreview();
                    break;
                case 2:
                    if (mCameraCallbacks != null) {
                        Log.e(TAG, "Error occurs when open camera.");
                        mCameraCallbacks.onCameraError(-1);
                    }
                    break;
            }
        }
    };

    // handler for callbacks
    private Handler mCallbackHandler;

    /**
     * Calls autoFocus. autoFocus and closeCamera remove it from mHandler so that a queued run
     * cannot start a second focus sequence.
     */
    private Runnable mFocusRunnable = new Runnable() {
        @Override
        public void run() {
            autoFocus();
        }
    };

    // runs when focusing takes too long
    private Runnable mFocusTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only when the current AF mode needs focus calls, AF has settled in
            // PASSIVE_FOCUSED and AE is either unknown or converged. In every other case the
            // timeout does nothing and leaves the state as it is.
            if (needAutoFocusCall() && mAfState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED
                    && (mFocusAeState == null || mFocusAeState == CaptureResult.CONTROL_AE_STATE_CONVERGED)) {
                boolean focusSuc = true;
                if (mAfReady) {
                    // Without an observed intermediate AF change (mAfReady false) the focus counts
                    // as successful. Otherwise it succeeds only if the last AF change was less
                    // than 3300 ms before this runs. For example, a change 1000 ms after the
                    // trigger leaves 2500 ms elapsed at the 3500 ms timeout, which counts as
                    // success.
                    focusSuc = (System.currentTimeMillis() - mAfTimestamp) < (3500 - 200);
                }
                Log.d(TAG, "focus callback. success=" + focusSuc);
                Log.d(TAG, "change back to CONTROL_MODE_AUTO and focused state.");
                restartPreview();
                // A pending capture-after-focus keeps STATE_CAPTURE_AFTER_FOCUSED so that the next
                // capturePicture call treats focus as done and captures directly instead of
                // focusing again.
                if (mCameraState != CameraState.STATE_CAPTURE_AFTER_FOCUSED) {
                    mCameraState = CameraState.STATE_IDLE;
                }
                if (mCameraCallbacks != null) {
                    mCameraCallbacks.onFocusFinished(focusSuc, mFocusPoint);
                }

                mAfReady = false;

                mInternalAeState = null;
            }
        }
    };

    /**
     * Attached to the repeating preview request and to the precapture trigger request. It
     * refreshes the real-time AF mode once per frame and runs the precapture decision for requests
     * tagged 0.
     */
    private CameraCaptureSession.CaptureCallback mPreviewCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            // Only the first result seen for a new sensor timestamp refreshes mRealTimeFocusMode
            // and clears the AE bookkeeping, so precapture state from an earlier frame never
            // carries over. Further partial results for the same frame skip this block.
            long ts = partialResult.get(CaptureResult.SENSOR_TIMESTAMP);
            if (ts != mFocusTimestamp) {
                mRealTimeFocusMode = partialResult.get(CaptureResult.CONTROL_AF_MODE);
                Log.d(TAG, "ae state=" + partialResult.get(CaptureResult.CONTROL_AE_STATE));
                mInternalAeState = null;
                mPreviewAeState = null;
                mFocusTimestamp = ts;
            }

            // Only runPrecapture sets tag 0. A CONVERGED result captures the still. Any other
            // settled state, such as INACTIVE, LOCKED or FLASH_REQUIRED, triggers precapture
            // again. SEARCHING or PRECAPTURE waits for a later result.
            Integer tag = (Integer) request.getTag();
            if (tag != null) {
                switch (tag) {
                    case 0: // precapture
                        mPreviewAeState = partialResult.get(CaptureResult.CONTROL_AE_STATE);
                        Log.d(TAG, "precapture sequence. ae state=" + mPreviewAeState);
                        if (mPreviewAeState != null) {
                            if (mPreviewAeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                                doCapture();
                            } else if (mPreviewAeState != CaptureResult.CONTROL_AE_STATE_SEARCHING
                                    && mPreviewAeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                                runPrecapture();
                            }
                        }
                        break;
                }
            }
            super.onCaptureProgressed(session, request, partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            long ts = result.get(CaptureResult.SENSOR_TIMESTAMP);
            if (ts != mFocusTimestamp) {
                mRealTimeFocusMode = result.get(CaptureResult.CONTROL_AF_MODE);
                mInternalAeState = null;
                mPreviewAeState = null;
                mFocusTimestamp = ts;
            }

            Integer tag = (Integer) request.getTag();
            if (tag != null) {
                switch (tag) {
                    case 0: // precapture
                        mPreviewAeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        // In completed results the decision is taken only for the request that
                        // carried TRIGGER_START. The repeating tag-0 request from runPrecapture
                        // carries TRIGGER_IDLE, so its results only update mPreviewAeState.
                        if (request.get(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER) == CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START) {
                            Log.d(TAG, "precapture sequence. ae state=" + mPreviewAeState);
                            if (mPreviewAeState != null) {
                                if (mPreviewAeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                                    doCapture();
                                } else if (mPreviewAeState != CaptureResult.CONTROL_AE_STATE_SEARCHING
                                        && mPreviewAeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                                    runPrecapture();
                                }
                            }
                        }
                        break;
                }
            }

            super.onCaptureCompleted(session, request, result);
        }
    };

    /**
     * Attached to the still-capture burst from doCapture. It keeps mAfState current and reruns the
     * AE decision while a precapture is pending. Once a new capture timestamp appears, it restores
     * the default repeating preview, returns to STATE_IDLE and reports onFocusFinished(true).
     */
    private CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            Integer af = partialResult.get(CaptureResult.CONTROL_AF_STATE);
            if (af != null) {
                mAfState = af;
            }
            // Every partial capture result clears mAfReady, so a focus timeout that fires later
            // reports success without the elapsed-time check.
            mAfReady = false;
            long ts = partialResult.get(CaptureResult.SENSOR_TIMESTAMP);
            Integer aeState = partialResult.get(CaptureResult.CONTROL_AE_STATE);
            boolean focusPass = Objects.equals(af, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED);

            // Mirrors the precapture decision in the preview callback. It matters only when
            // mInternalAeState is still WAITING_PRECAPTURE, because doCapture has just set it to
            // TAKEN for the request this callback belongs to.
            if (mInternalAeState != null) {
                switch (mInternalAeState) {
                    case WAITING_PRECAPTURE:
                        if (aeState != null) {
                            if (aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                                doCapture();
                            } else if (aeState != CaptureResult.CONTROL_AE_STATE_SEARCHING
                                    && aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                                runPrecapture();
                            }
                        }
                        break;
                    case WAITING_NON_PRECAPTURE:
                        break;
                    case TAKEN:
                        break;
                }
            }

            // A partial result restores the preview only once AF reports FOCUSED_LOCKED, while the
            // completed result below acts on any new timestamp. capturePicture resets
            // mCaptureTimestamp to -1, so the first result of a capture always differs from it.
            if (focusPass && ts != mCaptureTimestamp) {
                mCaptureTimestamp = ts;
                startPreviewRequest(null);
                mCameraState = CameraState.STATE_IDLE;
                if (mCameraCallbacks != null) {
                    mCameraCallbacks.onFocusFinished(true, mFocusPoint);
                }
            }
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            long ts = result.get(CaptureResult.SENSOR_TIMESTAMP);
            Integer af = result.get(CaptureResult.CONTROL_AF_STATE);
            Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
            if (af != null) {
                mAfState = af;
            }

            if (mInternalAeState != null) {
                switch (mInternalAeState) {
                    case WAITING_PRECAPTURE:
                        if (aeState != null) {
                            if (aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                                doCapture();
                            } else if (aeState != CaptureResult.CONTROL_AE_STATE_SEARCHING
                                    && aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                                runPrecapture();
                            }
                        }
                        break;
                    case WAITING_NON_PRECAPTURE:
                        break;
                    case TAKEN:
                        break;
                }
            }

            // mCaptureTimestamp is updated first, so whichever of the partial or completed result
            // arrives first for a frame restores the preview, and the other one skips.
            if (ts != mCaptureTimestamp) {
                mCaptureTimestamp = ts;
                startPreviewRequest(null);
                mCameraState = CameraState.STATE_IDLE;
                if (mCameraCallbacks != null) {
                    mCameraCallbacks.onFocusFinished(true, mFocusPoint);
                }
            }
        }
    };

    /**
     * Attached to the repeating AF request and to the AF trigger burst sent by autoFocus. It
     * records the AE state alongside AF and timestamps every AF state change. On a locked state it
     * ends the focus, and any other change marks mAfReady.
     */
    private CameraCaptureSession.CaptureCallback mAutoFocusCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            long ts = partialResult.get(CaptureResult.SENSOR_TIMESTAMP);
            Integer af = partialResult.get(CaptureResult.CONTROL_AF_STATE);
            // mFocusAeState is taken only from results that carry an AF state. capturePicture
            // later uses it to decide whether a focused capture needs precapture.
            if (af != null) mFocusAeState = partialResult.get(CaptureResult.CONTROL_AE_STATE);
            if (af != null && mAfState != af) {
                mAfTimestamp = System.currentTimeMillis();
                mAfState = af;
                // restartPreview runs while mCameraState is still a focusing state, so
                // startPreviewRequest skips applyAutoFocusMode and the preview keeps the
                // template's AF mode.
                if (af == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                        || af == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                    // send a request with default setting.
                    restartPreview();
                    if (mCameraState != CameraState.STATE_CAPTURE_AFTER_FOCUSED) {
                        mCameraState = CameraState.STATE_IDLE;
                    }
                    if (mCameraCallbacks != null) {
                        // Success means FOCUSED_LOCKED. NOT_FOCUSED_LOCKED also ends the focus,
                        // but it reports false.
                        mCameraCallbacks.onFocusFinished(af == CaptureRequest.CONTROL_AF_STATE_FOCUSED_LOCKED, mFocusPoint);
                    }
                    mAfReady = false;
                } else {
                    mAfReady = true;
                }
            }
            super.onCaptureProgressed(session, request, partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            long ts = result.get(CaptureResult.SENSOR_TIMESTAMP);
            Integer af = result.get(CaptureResult.CONTROL_AF_STATE);
            if (af != null) mFocusAeState = result.get(CaptureResult.CONTROL_AE_STATE);
            if (af != null && mAfState != af) {
                mAfTimestamp = System.currentTimeMillis();
                mAfState = af;
                if (af == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                        || af == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                    // send a request with default setting.
                    restartPreview();
                    if (mCameraState != CameraState.STATE_CAPTURE_AFTER_FOCUSED) {
                        mCameraState = CameraState.STATE_IDLE;
                    }
                    if (mCameraCallbacks != null) {
                        mCameraCallbacks.onFocusFinished(af == CaptureRequest.CONTROL_AF_STATE_FOCUSED_LOCKED, mFocusPoint);
                    }
                    mAfReady = false;
                    // Only this completed-result path removes the timeout. If a partial result saw
                    // the lock first, mAfState already equals af here and this block is skipped.
                    // The timeout then still fires, but it does nothing because mAfState is not
                    // PASSIVE_FOCUSED.
                    mHandler.removeCallbacks(mFocusTimeoutRunnable);
                } else {
                    mAfReady = true;
                }
            }
            super.onCaptureCompleted(session, request, result);
        }
    };

    /**
     * Refilled from the characteristics on each applyAutoFocusMode call. closeCamera clears it on
     * the callback thread.
     */
    private HashSet<Integer> mAfModes = new HashSet<>();

    // focus/exposure area.
    private MeteringRectangle mMeteringRect;
    /**
     * Serializes acquiring and closing preview images against closeCamera closing the reader.
     * mPictureReaderLock does the same for the picture reader.
     */
    private Object mPreviewReaderLock = new Object();
    private Object mPictureReaderLock = new Object();
    /**
     * The AF mode reported by the latest preview frame. needAutoFocusCall reads it and treats null
     * as "no focus calls needed".
     */
    private Integer mRealTimeFocusMode;
    /**
     * The last sensor timestamp handled by the preview callback. It is -1 after resetCaptureState,
     * so the next frame always counts as new.
     */
    private long mFocusTimestamp;
    /**
     * The last sensor timestamp handled by the capture callback. It guards against restoring the
     * preview twice for one capture.
     */
    private long mCaptureTimestamp;
    /**
     * Set to -1 by resetFocusState, which matches no AF state, so the first AF state reported
     * after a focus starts always counts as a change.
     */
    private int mAfState;
    /**
     * Keeps a frame's data from being delivered twice when the reader returns an image with the
     * same timestamp.
     */
    private long mFrameTimestamp;
    private int mFrameCount;
    /**
     * AE state observed while focusing. capturePicture uses it instead of mPreviewAeState when the
     * capture follows a focus.
     */
    private Integer mFocusAeState;
    /**
     * Wall-clock milliseconds of the last AF state change. The focus timeout compares it against
     * the 3300 ms limit.
     */
    private long mAfTimestamp;
    /**
     * True after an AF change that did not end in a lock. It makes the timeout apply the
     * elapsed-time rule.
     */
    private boolean mAfReady;
    /**
     * AE state from the latest tag-0 preview result. It is cleared for each new frame and by
     * resetCaptureState.
     */
    private Integer mPreviewAeState;
    private InternalAeState mInternalAeState;

    /**
     * The open in progress. It is cleared by the thread's own finally block or by finishOpen.
     * isSwitchingCamera reports true while it is set.
     */
    private OpenCameraThread mOpenThread;

    /**
     * Sorts the candidate list in choosePreviewSize. Several of its loops take the first or the
     * last match, so this order decides the chosen size.
     */
    protected Comparator<Size> mSizeComparator;

    /**
     * Three equally sized output arrays for Camera2Util.getBuffers. They are reallocated only when
     * the aligned frame size changes.
     */
    private byte[][] mBuffers;

    /**
     * Runs on the callback thread, because buildSurfaces registers it with mCallbackHandler.
     * acquireLatestImage drops older queued frames so that preview delivery does not fall behind.
     */
    private ImageReader.OnImageAvailableListener mPreviewListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            long start = System.currentTimeMillis();
            mFrameCount++;

            long ts;
            synchronized (mPreviewReaderLock) {
                Image image = reader.acquireLatestImage();

                if (image == null) {
                    return;
                }

                ts = image.getTimestamp();

                // Frames that arrive while mPreviewStart is false are closed unread, which keeps
                // the 5-image reader queue from filling up.
                if (!mPreviewStart) {
                    image.close();
                    return;
                }

                // Recomputes the aligned size from the full preview size on every new frame,
                // replacing the ratio-cropped values from calcFinalSize. For example, 1280x720
                // stays 1280x720, so each buffer is 1382400 bytes.
                if (mFrameTimestamp != ts) {
                    mFrameTimestamp = ts;
                    mAlignedHeight = mPreviewHeight / 4 * 4;
                    mAlignedWidth = mPreviewWidth / 4 * 4;
                    ensureBuffers();
                    byte[] data = Camera2Util.getBuffers(image, mBuffers[0], mBuffers[1], mBuffers[2]);
                    mCameraCallbacks.onPreviewFrame(data);
                }
                image.close();
            }
            Log.d(TAG, "onImageAvailable, this=" + Camera2Imp.this.hashCode() + ", timestamp=" + ts + ", count=" + mFrameCount + ", cost_ms=" + (System.currentTimeMillis() - start));
        }
    };

    /**
     * Runs on the callback thread. The image is converted while the lock is held, and the result
     * is handed to callbacks through a runnable posted to that same thread.
     */
    private ImageReader.OnImageAvailableListener mPictureListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Log.d(TAG, "onImageAvailable.");

            boolean release = true;
            if (mCameraCallbacks != null) {
                synchronized (mPictureReaderLock) {
                    Image image = reader.acquireLatestImage();

                    final byte[] data = Camera2Util.getBufferFromImage(image);

                    // The success flag returned by Camera2Util.onPictureTaken decides whether the
                    // posted runnable calls Camera2Util.releaseByteArray for this array.
                    final boolean success = Camera2Util.onPictureTaken(data, mBitmapProcessor);

                    mCallbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                Camera2Util.releaseByteArray(data);
                                Log.d(TAG, "release picture buffer.");
                            }

                            if (mCameraCallbacks != null) {
                                // On API 21 and above the sensor orientation (mCameraOrientation)
                                // is reported with the picture. Otherwise mPictureOrientation is
                                // reported.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    mCameraCallbacks.onPictureTaken(data, mCameraOrientation);
                                } else {
                                    mCameraCallbacks.onPictureTaken(data, mPictureOrientation);
                                }

                                if (mPlaySounds) {
                                    mCameraCallbacks.onSnapshotSound();
                                }
                            }
                        }
                    });
                    image.close();

                    // Called directly on the listener thread, while the picture data goes through
                    // the runnable posted to that same thread. onCaptureReady therefore arrives
                    // before onPictureTaken.
                    mCameraCallbacks.onCaptureReady();
                    release = false;
                }
            }

            // Without callbacks no image is acquired. onCaptureReady is still posted, and the
            // posted runnable checks again whether callbacks exist.
            if (release && mCallbackHandler != null) {
                mCallbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCameraCallbacks != null) {
                            mCameraCallbacks.onCaptureReady();
                        }
                    }
                });
            }
        }
    };

    /**
     * Picks the preview size from the YUV output sizes. Picture sessions prefer 4:3 (or 3:4) sizes
     * that fit the screen height. Other sessions prefer sizes at least as tall as the configured
     * height with at least the requested aspect ratio.
     */
    private Size choosePreviewSize(List<Size> list) {
        List<Size> fitRatioSizes = new ArrayList<>();
        Size targetSize = null;
        // Despite the name, this is the configured preview height, and it is always compared with
        // size heights.
        int targetWidth = PreviewConfig.get().getHeight();
        Log.d(TAG, "targetWidth = " + targetWidth +",mPreviewRatio =" + mPreviewRatio.x + ", " + mPreviewRatio.y+
                ", mSessionType = "  +mSessionType);
        int ratioX = mPreviewRatio.x;
        int ratioY = mPreviewRatio.y;
        double ratio = 0f;
        Collections.sort(list, mSizeComparator);
        // Sizes taller than the screen are dropped. A size is kept when width/height or
        // height/width is within 0.001 of 4/3, so both 1440x1080 and 1080x1440 qualify.
        if (mSessionType == SessionType.PICTURE) {
            // collect sizes close to 4:3 that are not higher than the screen
            for (Size size : list) {
                if(size.getHeight() > mScreenHeight )continue;
                ratio = (double) size.getWidth() / size.getHeight();
                double ratioR = (double) size.getHeight() / size.getWidth();
                if ((Math.abs(ratio - 4.0 / 3) > 0.001
                        && Math.abs(ratioR - 4.0 / 3) > 0.001)) {
                } else {
                    Log.d(TAG, "接近可取分辨率 supportedPreviewSizes -width=" + size.getWidth() + "--height=" + size.getHeight());
                    // choose size
                    fitRatioSizes.add(size);
                }
            }
            // Takes the first 4:3 size in comparator order whose height is at most targetWidth, or
            // else the last one. For example, with 1440x1080, 960x720, 640x480 and targetWidth
            // 720, the result is 960x720.
            if (!fitRatioSizes.isEmpty()) {
                for (Size size : fitRatioSizes) {
                    // pick the first size not higher than targetWidth
                    if (size.getHeight() <= targetWidth) {
                        targetSize = size;
                        break;
                    }
                }
                if (targetSize == null) {
                    targetSize = fitRatioSizes.get(fitRatioSizes.size() -1);
                }
                fitRatioSizes.clear();
            } else {
                // collect sizes whose height lies between half of targetWidth and targetWidth
                for (Size size : list) {
                    // With no 4:3 size available, it considers heights between targetWidth/2 and
                    // targetWidth and keeps the one whose width/height ratio is closest to
                    // mPreviewRatio. The first candidate seeds the comparison.
                    if(size.getHeight() >= targetWidth / 2  && size.getHeight() <= targetWidth){
                        fitRatioSizes.add(size);
                    }
                }
                for (Size size : fitRatioSizes) {
                    // pick the size whose ratio is closest to the preview ratio
                    if (targetSize == null) {
                        targetSize = size;
                    } else if (Math.abs(size.getWidth() * 1f / size.getHeight() - mPreviewRatio.x * 1f / mPreviewRatio.y) <  Math.abs(targetSize.getWidth() * 1f / targetSize.getHeight() - mPreviewRatio.x * 1f / mPreviewRatio.y)) {
                        targetSize = size;
                    }
                }
                // still failed to find fit size, we will simply choose a size from middle of the list
                if(targetSize == null ) {
                    if (!fitRatioSizes.isEmpty()) {
                        targetSize = fitRatioSizes.get(0);
                    }else if (!list.isEmpty()) {
                        targetSize = list.get(list.size() / 2);
                    }
                }
            }
        } else {
            // Square preview ratios, or a target under 720, fall back to a 4:3 minimum ratio. For
            // example, ratio 1:1 with targetWidth 1080 compares against 4/3, about 1.333.
            float screenRatio = (float) (mScreenWidth * 1.0/ mScreenHeight);
            Point previewLimitPtr = new Point(mPreviewRatio.x,mPreviewRatio.y);
            if (previewLimitPtr.x == previewLimitPtr.y || targetWidth < 720) {
                // fall back to 4:3 for square ratios or small target widths
                previewLimitPtr.x = 4;
                previewLimitPtr.y = 3;
            }
            // search for a size at least targetWidth high with at least the limit ratio
            for (Size size : list) {
                // The first element seeds targetSize. Each later size that is at least targetWidth
                // tall and at least the limit ratio wide replaces it, so the last match in
                // comparator order wins, or the first element if nothing matches.
                if(targetSize == null
                        || (size.getHeight() >= targetWidth && (size.getWidth() * 1f / size.getHeight() ) >=previewLimitPtr.x * 1f / previewLimitPtr.y)){
                    targetSize = size;
                }
                LogUtils.d(TAG, "supportedPreviewSizes -width=" + size.getWidth() + "--height=" + size.getHeight());
            }

            // A result taller than 1.5 times the target (above 1620 for a target of 1080) triggers
            // a second scan on width and the inverted ratio. The last size matching that scan
            // replaces the result.
            if (targetSize != null && targetSize.getHeight() > targetWidth * 1.5) {
                // large height size, try the inverted ratio
                for (Size size : list) {
                    if (size.getWidth() >= targetWidth && (size.getHeight() * 1f / size.getWidth()) >= previewLimitPtr.y * 1f / previewLimitPtr.x) {
                        targetSize = size;
                    }
                    LogUtils.d(TAG, "supportedPreviewSizes -width=" + size.getWidth() + "--height=" + size.getHeight());
                }
            }

            // The seeded loop above leaves targetSize null only when the list is empty, so these
            // fallbacks run only in that case.
            if (targetSize == null) {
                // still failed...force mode.
                for (Size size : list) {
                    if (targetSize == null || (size.getHeight() >= targetWidth && size.getWidth() >= size.getHeight() * screenRatio)) {
                        targetSize = size;
                    }
                }
            }

            if (targetSize == null ) {
                // ultimate size
                targetSize = list.get(list.size() / 2);
            }
        }
        return targetSize;
    }

    /**
     * Picks the still-picture size. It keeps sizes matching the preview aspect in either
     * orientation, or else 4:3 sizes, sorts them by width in descending order and walks upward
     * from the smallest. It returns the first accepted size at least targetWidth wide, or the last
     * accepted size before SizeChecker rejects one.
     */
    private Size chooseSize(boolean setPreviewWH, List<Size> list) {
        if (mScreenHeight > 720) {
            int limit = mLimit;
        }
        double previewRatio = mPreviewWidth * 1.0 / mPreviewHeight;
        if (list == null) {
            return null;
        }

        List<Size> sizes = new ArrayList<>();
        // A tolerance of 0.001 on both orientations lets 1280x720 preview match 1920x1080 as well
        // as 1080x1920.
        for (Size size : list) {
            double ratio = (double) size.getWidth() / size.getHeight();
            double ratioR = (double) size.getHeight() / size.getWidth();
            if (Math.abs(ratio - previewRatio) > 0.001
                    && Math.abs(ratioR - previewRatio) > 0.001) {
                continue;
            }
            sizes.add(size);
        }

        if (sizes.isEmpty()) {
            for (Size size : list) {
                double ratio = (double) size.getWidth() / size.getHeight();
                double ratioR = (double) size.getHeight() / size.getWidth();
                if (Math.abs(ratio - 4.0 / 3) > 0.001
                        && Math.abs(ratioR - 4.0 / 3) > 0.001) {
                    continue;
                }
                sizes.add(size);
            }
        }

        // sort by width, largest first
        Collections.sort(sizes, new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                return rhs.getWidth() - lhs.getWidth();
            }
        });

        // With setPreviewWH false, the target width depends on screen height: up to 480 gives
        // 1080, up to 640 gives 1280, and taller screens get 1600. With setPreviewWH true it is
        // 1024 for screens taller than 480 and 640 otherwise.
        int targetWidth = 640;
        if (setPreviewWH) {
            targetWidth = mScreenHeight > 480 ? 1024 : 640;
        } else {
            if (mScreenHeight <= 480) {
                targetWidth = 1080;
            } else if (mScreenHeight > 480 && mScreenHeight <= 640) {
                targetWidth = 1280;
            } else {
                targetWidth = 1600;
            }
        }

        // SizeChecker is initialized with the sensor orientation before any isRightSize call.
        SizeChecker.get().init(mCameraOrientation);

        // walk from the smallest size upwards; stop at the first unsuitable size
        Size candidate = null;
        // The walk starts at the smallest size, which is the initial candidate. If that smallest
        // size is rejected, it is still returned. For example, with 640x360, 1280x720 and
        // 1920x1080 all accepted and a target of 1600, the walk returns 1920x1080.
        int i = sizes.size() - 1;
        if (i >= 0) {
            candidate = sizes.get(i);
        }
        while (i >= 0) {
            Size size = sizes.get(i);
            if (!SizeChecker.get().isRightSize(mContext, size.getWidth(), size.getHeight())) {
                return candidate;
            }

            if (size.getWidth() >= targetWidth) {
                return size;
            }
            i--;
            candidate = size;
        }

        // Reached when every filtered size was accepted but none was wide enough, or when the
        // filter kept nothing. The scan then returns the widest accepted size, or scans the raw
        // list in its given order, and falls back to the list's first element.
        if (sizes.isEmpty()) {
            sizes = list;
        }

        for (int j = 0; j < sizes.size(); j++) {
            candidate = sizes.get(j);
            if (SizeChecker.get().isRightSize(mContext, candidate.getWidth(), candidate.getHeight())) {
                return candidate;
            }
        }
        return list.get(0);
    }


    /**
     * Does nothing before the device opens or while no flash mode is set. Modes that
     * isFlashModeSupport rejects leave the builder's template defaults in place.
     */
    private void applyFlashMode(Builder builder) {
        Flash flash = mFlash;
        if (mCameraDevice == null || flash == null) {
            return;
        }

        if (isFlashModeSupport(flash)) {
            applyFlashMode(builder, flash);
        }
    }

    /**
     * Maps the flash option to AE and flash keys. AUTO sets only the AE mode and TORCH only
     * FLASH_MODE, and the other key is passed as null in both cases.
     */
    private void applyFlashMode(Builder builder, Flash flash) {
        Integer flashMode = null;
        Integer aeMode = null;
        if (flash != null) {
            switch (flash) {
                case AUTO:
                    aeMode = CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH;
                    break;
                case OFF:
                    flashMode = CameraMetadata.FLASH_MODE_OFF;
                    aeMode = CameraMetadata.CONTROL_AE_MODE_ON;
                    break;
                case ON:
                    flashMode = CameraMetadata.FLASH_MODE_SINGLE;
                    aeMode = CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
                    break;
                case TORCH:
                    flashMode = CameraMetadata.FLASH_MODE_TORCH;
                    break;

                default:
                    Log.w(TAG, "Unable to set API 2 flash mode: " + flash);
                    break;
            }
        }

        Log.w(TAG, "Flash mode: " + flashMode + ", Ae mode: " + aeMode);
        builder.set(CaptureRequest.CONTROL_AE_MODE, aeMode);
        builder.set(CaptureRequest.FLASH_MODE, flashMode);
    }

    /**
     * Builds a new repeating preview request that replaces the current one, with results delivered
     * to mPreviewCaptureCallback on mHandler. Camera access and state errors are printed and
     * swallowed, so a closed session leaves the preview as it was.
     */
    private void startPreviewRequest(BuilderConfigurer configurer) {
        if (mCameraDevice == null || mCharacteristics == null) {
            return;
        }

        try {
            Log.d(TAG, "start preview.");
            Builder previewBuilder = mCameraDevice.createCaptureRequest(previewTemplate());

            // While a focus or capture-after-focus is active, the AF mode is left to the template
            // so the focus chain is not overridden.
            if (!isFocusing()) {
                applyAutoFocusMode(previewBuilder);
            }

            applyFlashMode(previewBuilder);

            previewBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);

            if (configurer != null) {
                configurer.configure(previewBuilder);
            }

            previewBuilder.addTarget(mPreviewReader.getSurface());
            // Clearing the timestamps before submitting makes the first result of the new request
            // count as a new frame.
            resetCaptureState();
            mCaptureSession.setRepeatingRequest(previewBuilder.build(), mPreviewCaptureCallback, mHandler);
        } catch (CameraAccessException e) {
            handleException(e);
        } catch (IllegalStateException e) {
            handleException(e);
        }
    }

    private void handleException(Exception e) {
        e.printStackTrace();
    }

    /**
     * Opens the camera off the main thread. canceled is set by cancel(). openLatch is released by
     * a device state callback or by a permission failure, and sessionLatch by a session state
     * callback or by cancel().
     */
    private class OpenCameraThread extends Thread {
        private boolean canceled;
        private CountDownLatch openLatch = new CountDownLatch(1);
        private CountDownLatch sessionLatch = new CountDownLatch(1);
        private boolean openFailed = false;

        public OpenCameraThread() {
            setName("CameraOpenThread");
        }

        /**
         * Runs inside onOpened on the callback thread and blocks it until sessionLatch opens.
         * Session callbacks are delivered on mHandler (the main looper), which must stay a
         * different thread from the one waiting here.
         */
        private boolean createSession() throws CameraAccessException {
            Log.d(TAG, "start create CameraCaptureSession.");

            List<Surface> surfaces = buildSurfaces();
            mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                    Log.d(TAG, "create CameraCaptureSession failed.");
                    cameraCaptureSession.close();

                    if (mCaptureSession != null) {
                        mCaptureSession.close();
                        mCaptureSession = null;
                    }

                    sessionLatch.countDown();
                }

                @Override
                public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                    Log.d(TAG, "create CameraCaptureSession success. canceled=" + canceled);

                    if (!canceled) {
                        mCaptureSession = cameraCaptureSession;
                    } else {
                        cameraCaptureSession.close();

                        if (mCaptureSession != null) {
                            mCaptureSession.close();
                            mCaptureSession = null;
                        }
                    }

                    sessionLatch.countDown();
                }
            }, mHandler);

            try {
                sessionLatch.await();
            } catch (InterruptedException e) {
            }

            // A session that arrives after cancel() released the latch early is closed by
            // onConfigured, because canceled is already true.
            return !canceled && mCaptureSession != null;
        }

        /**
         * Posts message 2, which reports onCameraError(-1) on the main thread.
         */
        private void finishOpen() {
            mHandler.sendEmptyMessage(2);
            mOpenThread = null;
        }

        /**
         * Releases a pending session wait so that run() can reach its failure path. The device
         * itself is closed later by run() or closeCamera.
         */
        public void cancel() {
            Log.d(TAG, getName() + "--Cancel Open Camera And create Session,");
            canceled = true;
            if (1 == sessionLatch.getCount()) sessionLatch.countDown();
        }

        /**
         * Holds mCameraLock for the whole open so two opens never overlap. If a device is already
         * open, it skips straight to posting the preview start.
         */
        @Override
        public void run() {
            Log.d(TAG, getName() + "--run into. this=" + this.hashCode());
            mCameraLock.lock();
            try {
                if (mCameraDevice == null) {
                    mPreviewStart = false;
                    try {
                        String[] ids = mCameraManager.getCameraIdList();
                        // On a single-camera device, facing is forced to that camera's id, which
                        // must parse as an integer.
                        if (ids.length == 1) {
                            setFacing(Facing.fromValue(Integer.parseInt(ids[0])));
                        }

                        // Clearing the characteristics makes startPreview refuse to run until this
                        // open succeeds.
                        mCharacteristics = null;
                        final String id = String.valueOf(mCameraId);
                        Log.d(TAG, getName() + "--start open camera.");
                        // Without the camera permission the open counts as failed. Unless
                        // cancelled, the failure path then reports the error.
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            openFailed = true;
                            openLatch.countDown();
                        } else {
                            // Device state callbacks run on the callback thread, so onOpened can
                            // block there in createSession without stalling the main looper that
                            // delivers session callbacks.
                            mCameraManager.openCamera(id, new CameraDevice.StateCallback() {

                                @Override
                                public void onOpened(CameraDevice camera) {
                                    Log.d(TAG, getName() + "--Open Camera success,");
                                    openFailed = false;
                                    // The device is stored before the session is built because
                                    // buildSurfaces and createCaptureSession use it. On cancel or
                                    // failure, run() closes it.
                                    mCameraDevice = camera;
                                    if (!canceled) {
                                        try {
                                            openFailed = !createSession();
                                            if (!openFailed) {
                                                mCharacteristics = mCameraManager.getCameraCharacteristics(id);
                                            }
                                        } catch (CameraAccessException e) {
                                            e.printStackTrace();
                                            openFailed = true;
                                        }
                                    } else {
                                        openFailed = true;
                                    }
                                    openLatch.countDown();
                                    Log.d(TAG, getName() + "--Open Camera And create Session done,");
                                }

                                @Override
                                public void onDisconnected(CameraDevice camera) {
                                    Log.e(TAG, getName() + "--Open Camera failed,");
                                    openFailed = true;
                                    // The device is kept even on disconnect or error so that the
                                    // failure path below can close it.
                                    mCameraDevice = camera;
                                    openLatch.countDown();
                                }

                                @Override
                                public void onError(CameraDevice camera, int error) {
                                    Log.e(TAG, getName() + "--Open Camera failed, error code=" + error);
                                    openFailed = true;
                                    mCameraDevice = camera;
                                    openLatch.countDown();
                                }
                            }, mCallbackHandler);
                        }

                        // Waits until one device callback or the permission failure has counted
                        // down.
                        try {
                            openLatch.await();
                        } catch (InterruptedException e) {
                        }

                        // A failed or cancelled open closes the device. The error callback is
                        // skipped for a cancelled open, because closeCamera started it.
                        if (openFailed) {
                            if (mCameraDevice != null) {
                                mCameraDevice.close();
                                mCameraDevice = null;
                            }

                            if (!canceled) {
                                finishOpen();
                            }
                            return;
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();

                        if (!canceled) {
                            finishOpen();
                        }
                        return;
                    }
                }

                // Success posts message 1, and startPreview then runs only if mCameraState is
                // STATE_PREVIEW_STOPPED.
                if (!canceled) {
                    mHandler.sendEmptyMessage(1);
                }
            } finally {
                // mOpenThread is cleared only if it still points to this thread, so a newer open
                // started in the meantime is left registered.
                mIsSwitching = false;
                if (mOpenThread == this) {
                    mOpenThread = null;
                }
                mCameraLock.unlock();
            }
            Log.d(TAG, getName() + "--run exit. this=" + this.hashCode());
        }
    }

    /**
     * Order matters: the preview size is chosen and stored in mPreviewWidth/mPreviewHeight before
     * chooseSize runs, because chooseSize matches the picture aspect to that preview ratio. The
     * surface list holds preview first, then picture.
     */
    private List<Surface> buildSurfaces() throws CameraAccessException {
        List<Surface> surfaces = new ArrayList<>(2);
        CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(String.valueOf(mCameraId));
        mCameraOrientation = intOrDefault(characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION), 0);
        Log.d(TAG, "mCameraOrientation =" + mCameraOrientation);
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // Both sizes come from the YUV_420_888 output list, the same format as both readers.
        Size size = choosePreviewSize(Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888)));
        mPreviewSize = new com.lanrovo.camerabase.base.Size(size.getWidth(), size.getHeight());

        Log.d(TAG, "prepare surfaces. calc preview size (w=" + mPreviewSize.mWidth + ",h=" + mPreviewSize.mHeight + ")");
        mPreviewWidth = mPreviewSize.mWidth;
        mPreviewHeight = mPreviewSize.mHeight;

        mPreviewReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.YUV_420_888, 5);
        mPreviewReader.setOnImageAvailableListener(mPreviewListener, mCallbackHandler);
        // Uses the larger target widths (1080, 1280 or 1600) of chooseSize's screen-height tiers.
        size = chooseSize(false, Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888)));
        mPicWidth = size.getWidth();
        mPicwHeight = size.getHeight();
        Log.d(TAG, "prepare surfaces. calc picture size (w=" + size.getWidth() + ",h=" + size.getHeight() + ")");
        mPictureReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.YUV_420_888, 3);
        mPictureReader.setOnImageAvailableListener(mPictureListener, mCallbackHandler);
        surfaces.add(mPreviewReader.getSurface());
        surfaces.add(mPictureReader.getSurface());
        return surfaces;
    }

    /**
     * Passes null to the superclass constructor and reads the screen size once.
     */
    protected Camera2Imp(Context context) {
        super(null, null);
        mContext = context;
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        ScreenHelper.init(context);
        mScreenWidth = ScreenHelper.getScreenWidth();
        mScreenHeight = ScreenHelper.getScreenHeight();
        // Dedicated thread for device state callbacks, reader images and the picture-delivery
        // runnables.
        HandlerThread callbackThread = new HandlerThread("CameraCallbackThread");
        callbackThread.start();
        mCallbackHandler = new Handler(callbackThread.getLooper());
    }

    /**
     * After release, runnables posted to mCallbackHandler are dropped because its looper has quit.
     */
    @Override
    public void release() {
        // quitSafely runs the callbacks already due, then ends the callback thread.
        mCallbackHandler.getLooper().quitSafely();
    }

    /**
     * startAfTrigger, resetAfTrigger and cancelAfTrigger all set AUTO control and AUTO AF mode and
     * differ only in the trigger. autoFocus reuses one builder, so each call overwrites the
     * previous trigger.
     */
    private void startAfTrigger(Builder builder) {
        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
    }

    /**
     * Reuses the buffers when the first array already holds w*h*3/2 bytes. For example, a
     * 1920x1080 aligned size needs 3110400 bytes per array.
     */
    private void ensureBuffers() {
        if (mBuffers != null && mBuffers[0].length == (mAlignedWidth * mAlignedHeight * 3 / 2)) {
            // do nothing
        } else {
            Log.d("startpreview", "try_new buffer");
            mBuffers = new byte[3][];
            mBuffers[0] = new byte[mAlignedWidth * mAlignedHeight * 3 / 2];
            mBuffers[1] = new byte[mAlignedWidth * mAlignedHeight * 3 / 2];
            mBuffers[2] = new byte[mAlignedWidth * mAlignedHeight * 3 / 2];
        }
    }

    /**
     * Chooses the preview AF mode in priority order: CONTINUOUS_VIDEO for video sessions, then
     * CONTINUOUS_PICTURE, then AUTO, then OFF with the lens at 0 diopters (infinity focus). If
     * none is listed, the builder and mSupportAutoFocus stay as they were.
     */
    private void applyAutoFocusMode(Builder builder) {
        int[] afModes = mCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        mAfModes.clear();
        for (int i : afModes) {
            mAfModes.add(i);
        }

        // A device that reports zero AE or AF regions (or none at all) disables the matching area
        // flags, and autoFocus and manualFocus check those flags.
        mSupportFocusMeteringArea = intOrDefault(mCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE), 0) > 0;
        mSupportFocusArea = intOrDefault(mCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF), 0) > 0;
        Log.d(TAG, "support metering area=" + mSupportFocusMeteringArea + ", focus area=" + mSupportFocusArea);

        // we should find at least one good mode for continous focus.
        if (mSessionType == SessionType.VIDEO && mAfModes.contains(CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            mSupportAutoFocus = true;
        } else if (mAfModes.contains(CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            mSupportAutoFocus = true;
        } else if (mAfModes.contains(CameraMetadata.CONTROL_AF_MODE_AUTO)) {
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
            mSupportAutoFocus = true;
        } else if (mAfModes.contains(CameraMetadata.CONTROL_AF_MODE_OFF)) {
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
            try {
                builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, 0f);
            } catch (Exception e) {
                Log.w(TAG, "CaptureRequest.LENS_FOCUS_DISTANCE does not supported.");
            }
            mSupportAutoFocus = false;
        }
    }

    private void resetAfTrigger(Builder builder) {
        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
    }

    private void cancelAfTrigger(Builder builder) {
        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
    }

    @Override
    public void onBufferAvailable(byte[] bytes) {

    }

    /**
     * Requires a flash unit. Each option must then appear in the device's AE modes, which are
     * sorted so binarySearch can be used. TORCH counts as supported whenever a flash unit exists.
     */
    @Override
    public boolean isFlashModeSupport(Flash flash) {
        if (flash == null) {
            return false;
        }
        boolean supported = false;

        Boolean flashSupport = mCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        if (flashSupport != null && flashSupport) {
            int[] aeModes = mCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
            Arrays.sort(aeModes);
            switch (flash) {
                case AUTO:
                    supported = Arrays.binarySearch(aeModes, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH) >= 0;
                    break;
                case OFF:
                    supported = Arrays.binarySearch(aeModes, CameraMetadata.CONTROL_AE_MODE_ON) >= 0;
                    break;
                case ON:
                    supported = Arrays.binarySearch(aeModes, CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH) >= 0;
                    break;
                case TORCH:
                    supported = true;
                    break;
            }
        }
        return supported;
    }

    private void restartPreview() {
        startPreviewRequest(null);
    }

    /**
     * Resends the preview request only when the mode actually changes.
     */
    @Override
    public void setFlash(Flash flash) {
        if (mFlash != flash) {
            mFlash = flash;
            restartPreview();
        }
    }

    @Override
    public void setHdr(Hdr hdr) {

    }

    @Override
    public void setWhiteBalance(WhiteBalance whiteBalance) {

    }

    @Override
    public void setExposureCorrection(float ratio, float[] bestRange, PointF[] areas, boolean autoMode) {

    }

    @Override
    public void setAudio(Audio audio) {

    }

    @Override
    public void setPlaySounds(boolean playSounds) {

    }

    @Override
    public void startRecordVideo(File file) {

    }

    @Override
    public void endRecordVideo() {

    }

    /**
     * With fewer than two cameras, the only camera's id becomes the facing whatever the argument
     * is. Otherwise an unchanged facing is ignored, and a change takes effect on the next open.
     */
    @Override
    public void setFacing(Facing facing) {
        try {
            // fetch camera id
            String[] ids = mCameraManager.getCameraIdList();

            if (ids.length < 2) {
                mFacing = Facing.fromValue(Integer.parseInt(ids[0]));
                applyFacing(mFacing);
                return;
            }

            if (mFacing != facing) {
                if (applyFacing(facing)) {
                    mFacing = facing;
                }
            }
        } catch (CameraAccessException e) {
            handleException(e);
        }
    }

    /**
     * The facing value is used directly as the camera id. The sensor orientation is read for it
     * now, and the id is used by the next open.
     */
    private boolean applyFacing(Facing facing) throws CameraAccessException {
        // the facing value is used directly as the camera id
        mCameraOrientation = intOrDefault(mCameraManager.getCameraCharacteristics(String.valueOf(facing.value())).get(CameraCharacteristics.SENSOR_ORIENTATION), 0);
        mCameraId = facing.value();
        return true;
    }

    @Override
    public void setVideoQuality(VideoQuality videoQuality) {

    }

    /**
     * Blocks the caller until the open thread's run() returns.
     */
    public void waitForCameraThread() {
        if (mOpenThread != null && mOpenThread.isAlive()) {
            ThreadUtil.joinThreadSilently(mOpenThread);
        }
    }

    /**
     * Stays true from switchCamera until the new open thread's finally block clears both
     * conditions.
     */
    @Override
    public boolean isSwitchingCamera() {
        return mOpenThread != null || mIsSwitching;
    }

    /**
     * Only sets the cancel flag and releases the session wait. The thread still runs to
     * completion.
     */
    public void cancelOpenCamera() {
        if(mOpenThread != null && mOpenThread.isAlive()) {
            mOpenThread.cancel();
        }
    }

    /**
     * Stores a weight-1 region for the next autoFocus, which consumes and clears it. Only negative
     * coordinates are clamped. For example, (-10, 20, 300, 400) becomes (0, 20, 300, 400). The
     * rectangle is used as given, so it must already be in sensor active-array coordinates.
     */
    @Override
    public void setFocusArea(Rect visiableRect) {
        Log.d(TAG, "setFocusArea. rect=" + visiableRect + ", mCameraDevice=" + mCameraDevice + ", mMeteringArea=" + mMeteringRect);
        if (mCameraDevice == null || visiableRect == null) {
            return;
        }

        int leftSide = visiableRect.left;
        if (leftSide < 0) leftSide = 0;

        int top = visiableRect.top;
        if (top < 0) top = 0;

        int rightSide = visiableRect.right;
        if (rightSide < 0) rightSide = 0;

        int bottom = visiableRect.bottom;
        if (bottom < 0) bottom = 0;

        Rect sensorArrayRect = new Rect(leftSide, top, rightSide, bottom);
        mMeteringRect = new MeteringRectangle(sensorArrayRect, 1);
    }

    @Override
    public void setZoom(float zoom, PointF[] pfs, boolean reset) {

    }

    /**
     * Affects later templates, AF mode choice and size selection. Nothing is restarted here.
     */
    @Override
    public void setSessionType(SessionType sessionType) {
        if (mSessionType != sessionType) {
            mSessionType = sessionType;
        }
    }

    /**
     * Runs only from the stopped state, after a successful open, with a known screen size, and
     * under mLock so it cannot interleave with stopPreview.
     */
    @Override
    public void startPreview() {
        synchronized (mLock) {
            if (mCameraState != CameraState.STATE_PREVIEW_STOPPED || mCameraDevice == null || mCharacteristics == null) {
                return;
            }

            if (mScreenHeight == 0 || mScreenWidth == 0) {
                return;
            }

            // Computes the cropped size and allocates buffers before onPreviewStart, so frames can
            // be copied as soon as they arrive.
            calcFinalSize();

            ensureBuffers();
            if (mCameraCallbacks != null) {
                mCameraCallbacks.onPreviewStart();
            }

            // Runs while the state is still STATE_PREVIEW_STOPPED, so startPreviewRequest applies
            // the device's AF mode.
            restartPreview();

            mCameraState = CameraState.STATE_IDLE;
        }
        Log.d(TAG, "startPreview done.");
    }

    /**
     * Fits the preview ratio inside the preview size and rounds to multiples of 4. For example,
     * 1280x720 at 4:3 gives 960x720, and 640x480 at 16:9 first computes a width of 853 and then
     * shrinks to 640x360. The do/while(false) lets any zero or missing input leave mFinalSize
     * unchanged.
     */
    public void calcFinalSize() {
        int width = 0;
        int height = 0;
        do {
            if (mPreviewRatio == null || mPreviewRatio.x == 0 || mPreviewRatio.y == 0) break;
            if (mPreviewHeight == 0 || mPreviewWidth == 0) break;

            height = mPreviewHeight;
            width = (int) (1f * mPreviewHeight * mPreviewRatio.x / mPreviewRatio.y);
            if (width > mPreviewWidth) {
                width = mPreviewWidth;
                height = (int) (1f * width * mPreviewRatio.y / mPreviewRatio.x);
            }

            if (height > mPreviewHeight) {
                height = mPreviewHeight;
                width = mPreviewWidth;
            }

            mAlignedHeight = height / 4 * 4;
            mAlignedWidth = width / 4 * 4;

            // now get final size
            mFinalSize = new com.lanrovo.camerabase.base.Size(mAlignedWidth, mAlignedHeight);
            Log.d(TAG, "calcFinalSize. final size (w=" + mFinalSize.mWidth + ",h=" + mFinalSize.mHeight + ")");
        } while (false);
    }

    /**
     * Called at the start of each focus and on cancel, so AF change detection and timing start
     * fresh.
     */
    private void resetFocusState() {
        mAfTimestamp = -1L;
        mAfState = -1;
        mFocusAeState = null;
        mAfReady = false;
    }

    /**
     * Called before every repeating preview request is submitted.
     */
    private void resetCaptureState() {
        mFocusTimestamp = -1L;
        mRealTimeFocusMode = null;
        mFrameTimestamp = -1L;
        mFrameCount = 0;
        mPreviewAeState = null;
    }

    /**
     * Returns 0 on an access error, which makes switchCamera do nothing.
     */
    private int getCameraCount() {
        try {
            String[] ids = mCameraManager.getCameraIdList();
            return ids.length;
        } catch (CameraAccessException e) {
            handleException(e);
        }
        return 0;
    }

    /**
     * Closes the current camera (which also cancels and joins any open thread), flips the facing
     * and starts a new open. onCameraSwitchDone fires immediately with the new facing, before the
     * open completes.
     */
    @Override
    public void switchCamera() {
        if (getCameraCount() < 2) {
            // device has only one camera device
            return;
        }

        mIsSwitching = true;

        if (mCameraDevice != null) {
            closeCamera();
            mCameraDevice = null;
        }

        // Any facing other than BACK switches to BACK.
        Facing to = mFacing == Facing.BACK ? Facing.FRONT : Facing.BACK;
        setFacing(to);
        mOpenThread = new OpenCameraThread();
        mOpenThread.start();

        if (mCameraCallbacks != null) {
            mCameraCallbacks.onCameraSwitchDone(mFacing.value());
        }
    }

    @Override
    public void closeCamera() {
        Log.d(TAG, "close Camera.");
        // The open thread is cancelled and joined first so it cannot assign a device or session
        // during teardown.
        cancelOpenCamera();

        waitForCameraThread();
        Log.d(TAG, "waitForCameraThread done.");

        // Runs the focus timeout once, synchronously, so a focus that has settled in
        // PASSIVE_FOCUSED can still report onFocusFinished. It also removes a queued preview start
        // (message 1).
        if (mHandler != null) {
            mHandler.removeCallbacks(mFocusRunnable);
            mHandler.removeCallbacks(mFocusTimeoutRunnable);
            mFocusTimeoutRunnable.run();
            mHandler.removeMessages(1);
        }

        // Runs while the device and session still exist, so stopRepeating and the AF cancel can be
        // sent.
        stopPreview();

        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }

        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }

        // Readers are closed under their locks so a listener in the middle of a frame finishes
        // before its reader closes.
        synchronized (mPreviewReaderLock) {
            if (mPreviewReader != null) {
                mPreviewReader.close();
            }
            mPreviewReader = null;
        }

        synchronized (mPictureReaderLock) {
            if (mPictureReader != null) {
                mPictureReader.close();
            }
            mPictureReader = null;
        }

        // Buffer release is posted to the callback thread so it runs after image callbacks already
        // queued there.
        if (mCallbackHandler != null) {
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "release bytes. ");
                    mBuffers = null;
                    mAfModes.clear();
                    Camera2Util.releaseByteArrays();
                }
            });
        }

        if (mCameraCallbacks != null) {
            mCameraCallbacks.onCameraClosed();
        }
    }

    /**
     * Sets WAITING_PRECAPTURE and first replaces the repeating preview with a tag-0 request whose
     * trigger is IDLE. It then sends a single tag-0 capture with TRIGGER_START. Results for both
     * go to mPreviewCaptureCallback, which captures once AE converges or repeats the precapture.
     */
    private void runPrecapture() {
        if (mCameraDevice == null || mCaptureSession == null) {
            return;
        }
        mInternalAeState = InternalAeState.WAITING_PRECAPTURE;
        Log.d(TAG, "pre-capture sequence.");
        startPreviewRequest(new BuilderConfigurer() {
            @Override
            public void configure(Builder builder) {
                builder.setTag(0);
                builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
                builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            }
        });

        // Sends the single precapture trigger. It targets only the preview reader, so no still
        // image is produced.
        try {
            Builder builder
                    = mCameraDevice.createCaptureRequest(previewTemplate());
            builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
            builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            applyFlashMode(builder);
            builder.setTag(0);
            builder.addTarget(mPreviewReader.getSurface());
            mCaptureSession.capture(builder.build(), mPreviewCaptureCallback, mHandler);
        } catch (CameraAccessException e) {
            handleException(e);
        } catch (IllegalStateException e) {
            handleException(e);
        }
    }

    /**
     * Sets TAKEN and sends one still-capture request to the picture reader only. mPictureListener
     * receives the image, and mCaptureCallback restores the default preview afterwards.
     */
    private void doCapture() {
        if (mCameraDevice == null || mCaptureSession == null) {
            return;
        }

        mInternalAeState = InternalAeState.TAKEN;
        Log.d(TAG, "do capture.");

        try {
            Builder builder
                    = mCameraDevice.createCaptureRequest(captureTemplate());
            builder.set(CaptureRequest.JPEG_ORIENTATION, mPictureOrientation);
            applyFlashMode(builder);

            builder.addTarget(mPictureReader.getSurface());
            builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CameraMetadata.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);
            builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);

            // A burst of one request lets mCaptureCallback observe the AF and AE states of that
            // exact capture.
            mCaptureSession.captureBurst(
                    Arrays.asList(builder.build()),
                    mCaptureCallback, mHandler);
        } catch (CameraAccessException e) {
            handleException(e);
        } catch (IllegalStateException e) {
            handleException(e);
        }
    }

    /**
     * Video sessions use the record template, and all other sessions use the preview template.
     */
    private int previewTemplate() {
        return (mSessionType == SessionType.VIDEO ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
    }

    private int captureTemplate() {
        return (mSessionType == SessionType.VIDEO ? CameraDevice.TEMPLATE_VIDEO_SNAPSHOT : CameraDevice.TEMPLATE_STILL_CAPTURE);
    }

    /**
     * Sets STATE_FOCUSING and sends four requests on one builder: a repeating request with AF idle
     * and no callback, a CANCEL burst, a repeating request with AF idle watched by
     * mAutoFocusCallback, and a START burst. It then arms the 3500 ms timeout. Only
     * CameraAccessException is caught here.
     */
    @Override
    public void autoFocus() {
        Log.d(TAG, "Auto focus start");
        if (mCameraDevice == null) {
            return;
        }

        if (!isSupportAutoFoucs()) {
            return;
        }

        // The state is set before any request is sent, so preview restarts from the focus
        // callbacks skip applyAutoFocusMode.
        mHandler.removeCallbacks(mFocusRunnable);
        mCameraState = CameraState.STATE_FOCUSING;

        resetFocusState();

        try {
            Builder builder
                    = mCameraDevice.createCaptureRequest(previewTemplate());
            applyFlashMode(builder);

            builder.addTarget(mPreviewReader.getSurface());

            if (mMeteringRect != null) {
                Log.d(TAG, "autoFocus. focus region=" + mMeteringRect);
                if (isSupportFocusArea()) {
                    builder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{mMeteringRect});
                }

                if (isSupportFocusMeteringArea()) {
                    builder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{mMeteringRect});
                }

                mMeteringRect = null;
            }

            resetAfTrigger(builder);
            mCaptureSession.setRepeatingRequest(builder.build(), null, mHandler);
            // cancel any running focus before triggering a new one
            cancelAfTrigger(builder);
            // Cancels any focus that is still running before the new trigger starts.
            mCaptureSession.captureBurst(Arrays.asList(builder.build()), null, mHandler);

            resetAfTrigger(builder);
            mCaptureSession.setRepeatingRequest(builder.build(), mAutoFocusCallback, mHandler);

            startAfTrigger(builder);
            mCaptureSession.captureBurst(Arrays.asList(builder.build()), mAutoFocusCallback, mHandler);

            mHandler.removeCallbacks(mFocusTimeoutRunnable);
            mHandler.postDelayed(mFocusTimeoutRunnable, 3500);
        } catch (CameraAccessException e) {
            handleException(e);
        }
    }

    /**
     * Both states count as focusing, so startPreviewRequest leaves the AF mode alone during either
     * of them.
     */
    private boolean isFocusing() {
        return mCameraState == CameraState.STATE_FOCUSING
                || mCameraState == CameraState.STATE_CAPTURE_AFTER_FOCUSED;
    }

    /**
     * Does nothing unless focusing. It resets the focus bookkeeping and sends a repeating preview
     * with TRIGGER_CANCEL, and leaves mCameraState unchanged.
     */
    @Override
    public void cancleAutoFocus() {
        if (!isFocusing()) {
            return;
        }

        resetFocusState();
        startPreviewRequest(new BuilderConfigurer() {
            @Override
            public void configure(Builder builder) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            }
        });
    }

    /**
     * False until the open completes and characteristics are available.
     */
    @Override
    public boolean isFlashSupport() {
        if (mCameraDevice == null || mCharacteristics == null) {
            return false;
        }

        Boolean flashSupport = mCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        if (flashSupport == null) {
            return false;
        }
        return flashSupport;
    }

    /**
     * With AF support and no completed focus, this call only starts autoFocus, marks
     * STATE_CAPTURE_AFTER_FOCUSED and returns. The next call then captures. It captures directly
     * when AE is unknown, or converged with flash not ON, and otherwise runs precapture. For
     * example, flash ON with converged AE still goes through runPrecapture.
     */
    @Override
    public void capturePicture() {
        if (mCameraDevice == null || mCaptureSession == null) {
            return;
        }

        Log.d(TAG, "capture picture. camera state=" + mCameraState);
        // STATE_CAPTURE_AFTER_FOCUSED survives focus completion, and that state is what marks
        // focus as done here.
        boolean focuserDone = (mCameraState == CameraState.STATE_CAPTURE_AFTER_FOCUSED ? true : false);
        // just capture picture if we have no auto focuser
        if (!focuserDone && isSupportAutoFoucs()) {
            // try to do focus
            autoFocus();
            // Set after autoFocus, overwriting its STATE_FOCUSING, so the focus callbacks leave
            // this state in place.
            mCameraState = CameraState.STATE_CAPTURE_AFTER_FOCUSED;
            return;
        } else {
            mCaptureTimestamp = -1;
        }

        Log.d(TAG, "capture picture. ae state=" + mFocusAeState + ", " + mPreviewAeState);
        // After a focus the AE state recorded during focusing is used, and otherwise the latest
        // tag-0 preview AE state.
        Integer aeState = (focuserDone ? mFocusAeState : mPreviewAeState);
        boolean aePass = Objects.equals(aeState, CaptureResult.CONTROL_AE_STATE_CONVERGED);
        // Runs before the state becomes STATE_SNAPSHOT_IN_PROGRESS, so preview restarts triggered
        // by doCapture or runPrecapture still see the earlier state.
        if (aeState == null || (aePass && mFlash != Flash.ON)) {
            doCapture();
        } else {
            runPrecapture();
        }

        mCameraState = CameraState.STATE_SNAPSHOT_IN_PROGRESS;

    }

    /**
     * Under mLock, cancels a running focus and stops the repeating request. It then marks the
     * preview stopped so startPreview can run again.
     */
    @Override
    public void stopPreview() {
        synchronized (mLock) {
            if (mCameraDevice != null) {
                cancleAutoFocus();
                try {
                    Log.d(TAG, "stop preview.");

                    if (mCaptureSession != null) {
                        mCaptureSession.stopRepeating();
                    }
                } catch (CameraAccessException e) {
                    handleException(e);
                } catch (IllegalStateException e) {
                    handleException(e);
                }
                mCameraState = CameraState.STATE_PREVIEW_STOPPED;
            }

            // Cleared even with no device. The preview listener discards frames while it is false.
            mPreviewStart = false;
            if (mCameraCallbacks != null) {
                mCameraCallbacks.onPreviewStop();
            }
        }
    }

    /**
     * False for one specific device model, false until a preview frame reports an AF mode, and
     * false for EDOF or OFF.
     */
    @Override
    public boolean needAutoFocusCall() {
        if (Build.MODEL.equalsIgnoreCase("GT-N7100")) {
            return false;
        }

        if (mRealTimeFocusMode == null) {
            return false;
        }
        Log.d(TAG, "focus mode real time=" + mRealTimeFocusMode);
        return mRealTimeFocusMode != CameraMetadata.CONTROL_AF_MODE_EDOF && mRealTimeFocusMode != CameraMetadata.CONTROL_AF_MODE_OFF;
    }

    /**
     * Requires AF support and at least one region capability. The point is stored for callbacks
     * only, and the region applied is the one from setFocusArea.
     */
    @Override
    public void manualFocus(float x, float y) {
        if (!isSupportAutoFoucs()) {
            return;
        }

        if (isSupportFocusArea() || isSupportFocusMeteringArea()) {
            mFocusPoint = new PointF(x, y);
            mCameraCallbacks.onFocusBegin(mFocusPoint);
            autoFocus();
        }
    }

    /**
     * Starts a new open thread only when PermissionChecker passes. The context is cast to
     * Activity, so it must be one.
     */
    @Override
    public void openCamera(SessionType sessionType) {
        Log.d(TAG, "Call open camera function.");
        // The session type is stored before the thread starts because size selection and templates
        // read it during the open.
        if (PermissionChecker.checkPermission((Activity)mContext)) {
            mSessionType = sessionType;
            mOpenThread = new OpenCameraThread();
            mOpenThread.start();
        }
    }

    @Override
    public void setCameraState(CameraState state) {
        this.mCameraState = state;
    }

    /**
     * A null ratio is ignored. A new ratio affects choosePreviewSize on the next open and
     * calcFinalSize on the next startPreview.
     */
    @Override
    public void setPreviewRatio(Point ratio) {
        if (ratio != null) {
            mPreviewRatio = ratio;
        }
    }

    /**
     * closeCamera blocks until any open thread finishes, and then opening starts again with the
     * current session type.
     */
    @Override
    public void reStartCamera() {
        closeCamera();
        openCamera(mSessionType);
    }
}
