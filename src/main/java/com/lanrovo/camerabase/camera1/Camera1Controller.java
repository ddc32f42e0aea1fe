/*
 * Drives a device camera through the legacy android.hardware.Camera API behind the
 * AbsCameraController interface. openCamera tears down any current camera and starts a
 * CameraOpenThread, which opens and configures the camera under cameraLock, publishes cameraProxy
 * and reports back to mainHandler. On success the main thread starts the preview onto a detached
 * SurfaceTexture. Frames reach onPreviewFrame, go to the frame callback, and the first frame in
 * the idle state announces the preview. Flash, focus and capture act on the published proxy, with
 * shared state kept in mCamParam and preview start, stop and first-frame steps serialized by
 * previewLock.
 */
package com.lanrovo.camerabase.camera1;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;

import com.lanrovo.camerabase.CameraType;
import com.lanrovo.camerabase.base.AbsCameraController;
import com.lanrovo.camerabase.base.Size;
import com.lanrovo.camerabase.util.FrameCounter;
import com.lanrovo.camerabase.util.PermissionHelper;
import com.lanrovo.camerabase.util.ScreenHelper;
import com.lanrovo.camerabase.util.ThreadHelper;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.SessionType;
import com.cydelor.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Camera1Controller extends AbsCameraController implements Camera.AutoFocusCallback, Camera.PictureCallback, Camera.PreviewCallback {

    private static final String TAG = "LanrovoCam1";

    /**
     * Written by the open thread and read on the main and camera callback threads, hence volatile;
     * null whenever no camera is open or opening has not finished configuring it.
     */
    private volatile CameraWrapper.CameraProxy cameraProxy = null;
    /**
     * At most one open attempt is tracked; it is cleared by the thread itself when it ends, by the
     * main handler after its result, or by openCamera before starting another.
     */
    private volatile CameraOpenThread openThread = null;
    /**
     * Held by openCamera while it decides whether to start a thread and by the open thread for its
     * whole run, so the check for an existing proxy and the open itself never interleave.
     */
    private Lock cameraLock = new ReentrantLock();
    /**
     * Guards previewStarted and the preview-available switch so that starting, stopping and the
     * first-frame announcement see one consistent state.
     */
    private final Object previewLock = new Object();
    /**
     * Set once startPreview has run and cleared by stopPreview and capturePicture; startPreview
     * returns early while it is true, so a second post cannot start the preview twice.
     */
    private volatile boolean previewStarted = false;
    private SurfaceTexture previewTexture;
    /**
     * Chosen per start of preview: false means a plain preview callback, true means the
     * three-buffer ring below.
     */
    private boolean useBufferCallback = false;
    private List<Camera.Area> focusAreas = null;
    private int bufferIndex = 0;
    /**
     * Size of the buffer ring; only one buffer is queued to the camera at any time.
     */
    private int bufferCount = 3;
    private byte[][] previewBuffers = null;

    /**
     * Receives the open thread's result on the main looper: what 1 is sent after a successful open
     * and configuration, what 2 after a null proxy or an exception.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mCameraCallback != null) {
                        mCameraCallback.onCameraOpened();
                    }
                    // Preview is started only after the opened callback, so the listener can
                    // prepare before beforeStartPreview and the first frame follow.
                    startPreview();
                    openThread = null;
                    break;
                case 2:
                    if (mCameraCallback != null) {
                        mCameraCallback.onCameraOpenFail();
                    }
                    openThread = null;
                    Logger.i(TAG, "camera open fail");
                    break;
            }
            return false;
        }
    });

    public Camera1Controller(Context context) {
        super(context);
        mCameraType = CameraType.cam1;
        init();
    }

    private void init() {
        ScreenHelper.init(mContext);
        // The screen size feeds the preview ratio in updatePreviewSize; startPreview refuses to
        // run while either side is zero.
        this.mSizeScreen = new Size(ScreenHelper.getScreenWidth(), ScreenHelper.getScreenHeight());
        Logger.i(TAG, "mScreenWidth =" + mSizeScreen.mWidth + ", mScreenHeight =" + mSizeScreen.mHeight);
        initOrientationListener();
        createPreviewTexture();
    }

    private void initOrientationListener() {
        // Keeps the device and picture rotation in mCamParam up to date while the camera is open,
        // and tells the camera callback after each update.
        mOrientationListener = new OrientationEventListener(mContext) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Rotations are only tracked for an open camera; selectCameraByFacing sets the
                // picture rotation when a camera is chosen.
                if (!mCamParam.isCameraOpen()) {
                    return;
                }
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                mCamParam.setRotDevice(Camera1Util.calculateDeviceRotation(orientation, mCamParam.getRotDevice()));
                mCamParam.setRotPicture(Camera1Util.calculatePictureRotation(mCamParam.getFacing(), mCamParam.getRotCamera(), mCamParam.getRotDevice()));
                Logger.i(TAG, " mRotCamera " + mCamParam.getRotCamera() + " mRotDevice " + mCamParam.getRotDevice() + " mRotPicture " + mCamParam.getRotPicture());

                if (mCameraCallback != null) {
                    mCameraCallback.onCamParamChanged(mCamParam);
                }
            }
        };
    }

    private void createPreviewTexture() {
        // The texture is created with name 0 and detached from any GL context, leaving it free to
        // be attached to a GL context later by whoever receives it through onSurfaceTextureReady.
        previewTexture = new SurfaceTexture(0);
        previewTexture.detachFromGLContext();
    }

    private void releasePreviewTexture() {
        if (previewTexture != null) {
            try {
                Logger.i(TAG, "releaseSurfaceTexture");
                previewTexture.release();
                previewTexture = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued open result so a late message cannot call onCameraOpened or
        // startPreview after the controller is destroyed.
        mainHandler.removeCallbacksAndMessages(null);
        releasePreviewTexture();
    }

    @Override
    public void openCamera(SessionType sessionType) {
        if (mainHandler != null) {
            // Discards an earlier open's pending success so it cannot start a preview on the
            // camera that is about to be stopped here.
            mainHandler.removeMessages(1);
        }
        if (openThread != null) {
            // Only flags the running thread; if it has already opened the camera it will close it
            // again instead of reporting success.
            openThread.cancel();
            openThread = null;
        }
        // Closes any open camera first, which leaves cameraProxy null so the check below lets a
        // new thread start.
        stopCamera();
        try {
            cameraLock.lock();
            if (PermissionHelper.hasCameraPermission(mContext)) {
                // The thread is started while cameraLock is held, so its own lock() waits until
                // this block has finished.
                if (openThread == null && cameraProxy == null) {
                    Logger.i(TAG, "openCamera");
                    mCamParam.setSessionType(sessionType);
                    openThread = new CameraOpenThread();
                    openThread.start();
                }
            }
        } finally {
            cameraLock.unlock();
        }
        // A fresh texture is made on every open and handed to the callback even when permission is
        // missing and no thread was started.
        createPreviewTexture();
        if (mCameraCallback != null) {
            mCameraCallback.onSurfaceTextureReady(previewTexture);
        }
    }

    @Override
    public void closeCamera() {
        stopOpenThread();
        stopCamera();

        if (mCameraCallback != null) {
            mCameraCallback.onCameraClosed();
        }
    }

    @Override
    public void switchCamera() {
        // With a single camera there is nothing to switch to, so the in-switching flag is never
        // raised.
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        // The flag stays set until the first idle frame after the reopen, where onSwitchFinish is
        // sent and it is cleared; setFocusArea ignores requests meanwhile.
        mCamParam.setInSwitching(true);
        if (mCamParam.getFacing() == Facing.BACK) {
            setFacing(Facing.FRONT);
        } else {
            setFacing(Facing.BACK);
        }
        // Reopens with the same session type; setFacing has already stored the new camera id that
        // the open thread will use.
        openCamera(mCamParam.getSessionType());
    }

    @Override
    public void startPreview() {
        // Posted to the main looper so that it runs after the open thread has published
        // cameraProxy and in the same thread as the open callbacks.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (previewLock) {
                    if (cameraProxy == null || previewStarted) {
                        return;
                    }
                    if (mSizeScreen.mWidth == 0 || mSizeScreen.mHeight == 0) {
                        return;
                    }
                    Logger.i(TAG, "startPreview");
                    Camera.Parameters parameters = cameraProxy.getParameters();
                    if (parameters == null) {
                        return;
                    }
                    // Any autofocus still running from the previous session is cancelled before
                    // the parameters are touched.
                    if (mCamParam.isSupportAutoFocus()) {
                        cameraProxy.cancelAutoFocus();
                    }
                    legacyReset();
                    applyFlashMode(parameters, mCamParam.getFlash());
                    // Devices whose brand contains huawei use the plain per-frame callback; all
                    // others get the buffered callback, which needs its buffers queued before
                    // registration.
                    if (isHuaweiDevice()) {
                        useBufferCallback = false;
                        cameraProxy.setPreviewCallback(Camera1Controller.this);
                    } else {
                        useBufferCallback = true;
                        allocatePreviewBuffers();
                        cameraProxy.setPreviewCallbackWithBuffer(Camera1Controller.this);
                    }
                    if (mCameraCallback != null) {
                        // beforeStartPreview fires before the texture is attached and the preview is
                        // started. onStartPreview comes later, with the first frame.
                        mCameraCallback.beforeStartPreview();
                    }
                    cameraProxy.setPreviewTexture(previewTexture);
                    cameraProxy.startPreview();
                    // STATE_IDLE is what lets onPreviewFrame treat the next frame as the first one
                    // and send onStartPreview.
                    mCamParam.setCameraState(CameraState.STATE_IDLE);
                    previewStarted = true;
                    Logger.i(TAG, "startPreview success");
                    Log.e(TAG, "Current Camera Params: " + mCamParam.toString());
                }
            }
        });
    }

    @Override
    public void stopPreview() {
        synchronized (previewLock) {
            if (cameraProxy != null) {
                try {
                    // Failures while cancelling focus are swallowed so the preview still stops and
                    // listeners still hear onStopPreview.
                    cancelAutoFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                cameraProxy.stopPreview();
                // Once the state is STATE_PREVIEW_STOPPED, later cancelAutoFocus calls skip the
                // camera.
                mCamParam.setCameraState(CameraState.STATE_PREVIEW_STOPPED);
            }
            // The next idle frame after a restart can then announce the preview again.
            mCamParam.setPreviewAvailable(false);
            previewStarted = false;
            if (mCameraCallback != null) {
                mCameraCallback.onStopPreview();
            }
        }
    }

    @Override
    public void setSessionType(SessionType sessionType) {
        // Only the stored value changes; it takes effect at the next open, where updateFocusModes
        // reads it.
        if (mCamParam.getSessionType() == sessionType) {
            return;
        }
        mCamParam.setSessionType(sessionType);
    }

    @Override
    public void setFacing(Facing facing) {
        // With fewer than two cameras the argument is ignored and the default facing is forced, so
        // the camera id always points at the one camera present.
        if (Camera.getNumberOfCameras() < 2) {
            mCamParam.setFacing(Facing.fromValue(Camera1Util.getDefaultFacingValue()));
            selectCameraByFacing(mCamParam.getFacing());
            return;
        }
        if (mCamParam.getFacing() == facing)
            return;

        // Facing is stored only when a camera with that facing exists; otherwise the old facing
        // and camera id stay.
        if (selectCameraByFacing(facing)) {
            mCamParam.setFacing(facing);
        }
    }

    @Override
    public void setFlash(Flash flash) {
        mCamParam.setFlash(flash);
        // The stored flash is applied at once if a camera is open, and again by startPreview on
        // the next start.
        if (cameraProxy != null) {
            applyFlashMode(cameraProxy.getParameters(), flash);
        }
    }

    @Override
    public void manualFocus(float x, float y) {
        // Nothing is reported unless the camera can autofocus or take focus or metering areas.
        if (!mCamParam.isSupportAutoFocus() && !mCamParam.isSupportFocusAreas() && !mCamParam.isSupportMeteringAreas()) {
            return;
        }
        if (mCameraCallback != null) {
            mCameraCallback.onManualFocus(new PointF(x, y));
        }
        // Autofocus is triggered here only with focus-area support; the state is not changed, so
        // onAutoFocus acts on whatever state is current.
        if (mCamParam.isSupportFocusAreas()) {
            if (cameraProxy != null) {
                cameraProxy.autoFocus(Camera1Controller.this);
            }
        }
    }

    @Override
    public Rect getFocusCropRegion() {
        return null;
    }

    @Override
    public void setFocusArea(Rect area) {
        // Requests are dropped before the first frame and during a camera switch, when the proxy
        // may be replaced.
        if (mCamParam.isPreviewAvailable() && !mCamParam.isInSwitching()) {
            if (cameraProxy == null) {
                return;
            }
            // One Camera.Area with weight 1 is created once and reused; its rect is overwritten on
            // each call, so the list always holds exactly one area.
            if (focusAreas == null) {
                focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(new Rect(), 1));
            }
            // Camera.Area rects use the camera's -1000..1000 coordinate space, and the rect is
            // copied as given, so callers must pass it already mapped.
            focusAreas.get(0).rect.set(area.left, area.top, area.right, area.bottom);
            Camera.Parameters parameters = cameraProxy.getParameters();
            if (parameters == null) {
                return;
            }
            try {
                if (mCamParam.isSupportFocusAreas()) {
                    // Focus areas are only honoured in auto mode, so continuous focus chosen at
                    // open is replaced here.
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    parameters.setFocusAreas(focusAreas);
                }
                if (mCamParam.isSupportMeteringAreas()) {
                    parameters.setMeteringAreas(focusAreas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "setParameters 2");
            cameraProxy.setParameters(parameters);
        }
    }

    @Override
    public void autoFocus() {
        // A newer focus request cancels the reset scheduled by the previous focus result.
        mainHandler.removeCallbacks(focusResetTask);
        mCamParam.setCameraState(CameraState.STATE_FOCUSING);
        // onAutoFocus will move the state from STATE_FOCUSING to STATE_FOCUSED.
        cameraProxy.autoFocus(Camera1Controller.this);
    }

    @Override
    public void cancelAutoFocus() {
        // Cancelling is skipped once the preview has been stopped through stopPreview.
        boolean previewStopped = mCamParam.getCameraState() == CameraState.STATE_PREVIEW_STOPPED;
        if (!previewStopped) {
            cameraProxy.cancelAutoFocus();
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // The success flag is not read; only the current state decides what happens.
        if (mCamParam.getCameraState() == CameraState.STATE_FOCUSING) {
            mCamParam.setCameraState(CameraState.STATE_FOCUSED);
            if (mainHandler != null) {
                mainHandler.removeCallbacks(focusResetTask);
                // Only one delayed reset is pending at a time because the earlier one is removed
                // first.
                mainHandler.postDelayed(focusResetTask, 3000);
            }
        } else if (mCamParam.getCameraState() == CameraState.STATE_CAPTURE_AFTER_FOCUSED && mCameraCallback != null) {
            mCameraCallback.onAutoFocusFinish();
        }
    }

    private Runnable focusResetTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (null == data) {
            Logger.w(TAG, "onPreviewFrame byte data is null !");
            return;
        }
        long start = System.currentTimeMillis();
        FrameCounter.count(TAG);
        Size sizePreview = mCamParam.getSizePreview();
        if (mFrameCallback != null) {
            // The preview size is read from mCamParam, which the open thread set when it chose the
            // preview size.
            mFrameCallback.onPreviewFrame(data, sizePreview.mWidth, sizePreview.mHeight);
        }
        if (cameraProxy != null) {
            // Without buffers the callback is registered again on every frame; a buffered
            // callback stops once its queued buffers are used, so the next one is queued.
            if (!useBufferCallback) {
                cameraProxy.setPreviewCallback(Camera1Controller.this);
            } else {
                // hand the next buffer of the ring back to the camera
                advanceBufferIndex();
                // Buffers rotate 0, 1, 2, 0; a frame's array is not queued again until two more
                // frames have arrived, so the frame callback's data stays untouched for that long.
                camera.addCallbackBuffer(currentBuffer());
            }
        }
        synchronized (previewLock) {
            // Only the first frame after a start in STATE_IDLE flips the preview to available;
            // later frames skip this block.
            if (!mCamParam.isPreviewAvailable() && mCameraCallback != null) {
                if (mCamParam.getCameraState() == CameraState.STATE_IDLE) {
                    mCamParam.setPreviewAvailable(true);
                    // The announcement is posted to the main thread so listeners see
                    // onStartPreview and onSwitchFinish on the same thread as the open callbacks.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCameraCallback != null) {
                                mCameraCallback.onStartPreview();
                                if (mCamParam.isInSwitching()) {
                                    mCameraCallback.onSwitchFinish(mCamParam.getCameraId());
                                    mCamParam.setInSwitching(false);
                                }
                            }
                        }
                    });
                }
            }
        }
        Logger.i(TAG, "onPreviewFrame takes time=" + (System.currentTimeMillis() - start));
    }

    private void allocatePreviewBuffers() {
        // NV21 frame size: width * height * 3 / 2
        int bufferSize = mCamParam.getSizePreview().mWidth * mCamParam.getSizePreview().mHeight * 3 / 2;
        // Each allocation restarts the ring at index 0 and queues only that buffer; onPreviewFrame
        // queues the next one as each frame arrives.
        bufferIndex = 0;
        previewBuffers = new byte[bufferCount][];
        for (int i = 0; i < bufferCount; i++) {
            previewBuffers[i] = new byte[bufferSize];
        }
        cameraProxy.addCallbackBuffer(previewBuffers[bufferIndex]);
    }

    private void advanceBufferIndex() {
        // Wraps at bufferCount, so with 3 buffers the index goes 0, 1, 2, 0.
        bufferIndex = (bufferIndex + 1) % bufferCount;
    }

    private byte[] currentBuffer() {
        return previewBuffers[bufferIndex];
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if (mCameraCallback != null) {
            // snapshot原尺寸图片对应于camera preview上的裁剪
            mCapturePictureWrapper.cropPicture(data, mCamParam.getRatioPreview());
            mCameraCallback.onPictureCaptured(mCapturePictureWrapper.getNv21Crop(), mCapturePictureWrapper.getCropWidth(), mCapturePictureWrapper.getCropHeight(), mCamParam.getRotPicture());
        }
    }

    @Override
    public void capturePicture() {
        if (cameraProxy != null) {
            // takePicture ends the preview, so the flag is cleared here to let a later
            // startPreview run again.
            previewStarted = false;
            Camera.Parameters parameters = cameraProxy.getParameters();
            if (parameters != null) {
                // The camera is asked for an unrotated picture; the rotation is passed to
                // onPictureCaptured as rotPicture instead.
                parameters.setRotation(0);
                Log.d(TAG, "setParameters 3");
                cameraProxy.setParameters(parameters);
            }
            // Only the last callback is set, so data arrives in onPictureTaken from the camera's
            // JPEG callback.
            cameraProxy.takePicture(null, null, null, this);
            mCamParam.setCameraState(CameraState.STATE_SNAPSHOT_IN_PROGRESS);
        }
    }

    @Deprecated
    private void legacyReset() {
    }

    @Override
    public boolean isInSwitchCamera() {
        return mCamParam.isInSwitching();
    }

    @Override
    public boolean isFlashSupport() {
        if (cameraProxy == null) {
            return false;
        }
        Camera.Parameters parameters = cameraProxy.getParameters();
        if (parameters == null) {
            return false;
        }

        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        // A list with a single mode is treated as no usable flash, so at least two modes are
        // needed.
        return supportedFlashModes != null && supportedFlashModes.size() > 1;
    }

    @Override
    public boolean isFlashModeSupport(Flash flash) {
        if (cameraProxy != null) {
            Camera.Parameters parameters = cameraProxy.getParameters();
            return supportsFlash(parameters, flash);
        }
        return false;
    }

    @Override
    public boolean needAutoFocusCall() {
        String model = Build.MODEL;
        // This model is always reported as not needing an autofocus call, before any camera is
        // checked.
        if (model.equalsIgnoreCase("GT-N7100"))
            return false;

        if (cameraProxy != null) {
            try {
                Camera.Parameters parameters = cameraProxy.getParameters();
                if (parameters == null) {
                    return false;
                }
                String focusMode = parameters.getFocusMode();
                // Fixed, infinity and extended depth of field modes cannot be driven by autoFocus;
                // any other mode needs the call.
                return !(focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)
                        || focusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED)
                        || focusMode.equals(Camera.Parameters.FOCUS_MODE_EDOF));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void stopCamera() {
        Log.d(TAG, "stopCamera start mCameraProxy=" + cameraProxy);
        if (cameraProxy != null) {
            try {
                // The frame callback is removed before stopping so no further frames arrive for a
                // camera being closed.
                cameraProxy.setPreviewCallback(null);
                stopPreview();
                mCamParam.setCameraOpen(false);
                // Cameras are released through the factory rather than through this proxy.
                CameraProxyFactory.getInstance().closeAll();
                previewBuffers = null;
                Log.d(TAG, "stopCamera finish");
            } catch (Exception e) {
                mCamParam.setCameraOpen(false);
                e.printStackTrace();
            } finally {
                // The proxy is cleared even if stopping threw, so a later openCamera can start a
                // new open thread.
                cameraProxy = null;
            }
        }
    }

    private static boolean isHuaweiDevice() {
        if (!TextUtils.isEmpty(android.os.Build.BRAND)) {
            // The brand is lowercased first, so the match ignores case.
            if (android.os.Build.BRAND.toLowerCase().contains("huawei")) {
                Log.d("brand", "brand is huawei");
                return true;
            }
        }
        return false;
    }

    private void updatePreviewSize(Camera.Parameters parameters) {
        if (null == parameters) {
            return;
        }
        // Height over width of the screen, e.g. a 1080x2340 screen gives 2340 / 1080 = 2.1667.
        float ratioSurface = mSizeScreen.mHeight * 1.0F / mSizeScreen.mWidth; //高/宽
        // get the optimal preview size
        Camera.Size previewSize = CameraSizeHelper.getPreviewSize(mCamParam, parameters, ratioSurface);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        // The chosen size is kept in mCamParam as well, since buffer sizing, frame delivery and
        // picture sizing read it from there.
        mCamParam.setSizePreview(previewSize.width, previewSize.height);
        Logger.w(TAG, "Suggest preview size=(" + previewSize.width + "," + previewSize.height + ")");
    }

    private void updatePictureSize(Camera.Parameters parameters) {
        if (null == parameters) {
            return;
        }
        // The picture size depends on the preview size just stored, so this must run after
        // updatePreviewSize.
        Camera.Size pictureSize = CameraSizeHelper.getPictureSize(mContext, false, parameters, mSizeScreen, mCamParam.getSizePreview(), mCamParam.getRotCamera());
        // When no size is returned the camera's existing picture size is kept.
        if (pictureSize != null) {
            mCamParam.setSizePicture(pictureSize.width, pictureSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            Logger.w(TAG, "Suggest picture size=(" + pictureSize.width + "," + pictureSize.height + ")");
        }
    }

    private void updateFocusModes(Camera.Parameters parameters) {
        if (null == parameters) {
            return;
        }
        boolean aa = false, af = false, af_cp = false;
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes == null) {
            return;
        }
        // Only two modes are looked for; continuous-picture and auto are each recorded once.
        for (String focusMode : focusModes) {
            if ((af_cp == false) && (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusMode))) {
                af_cp = true;
            } else if ((af == false) && Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)) {
                af = true;
            }
        }
        int maxFocusArea = parameters.getMaxNumFocusAreas();
        // Focus areas need both auto mode and at least one focus area slot; metering areas need
        // only a metering slot.
        aa = af && (maxFocusArea > 0);
        mCamParam.setSupportFocusAreas(aa);
        int maxMeteringArea = parameters.getMaxNumMeteringAreas();
        mCamParam.setSupportMeteringAreas(maxMeteringArea > 0);
        // Continuous-picture wins over auto; if neither is listed the camera's current focus mode
        // is left as it is.
        if (af_cp) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (af) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        // Continuous-video counts only in a VIDEO session and only when the camera's mode was left
        // on it because neither preferred mode is supported.
        boolean isVideoContinuousFocusSupport = mCamParam.getSessionType() == SessionType.VIDEO && (Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(parameters.getFocusMode()));
        boolean hasAutoFocus = isVideoContinuousFocusSupport
                || (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(parameters.getFocusMode()))
                || (Camera.Parameters.FOCUS_MODE_AUTO.equals(parameters.getFocusMode()));
        mCamParam.setSupportAutoFocus(hasAutoFocus);
    }

    private boolean selectCameraByFacing(Facing facing) {
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // The first camera whose facing matches is taken, so with several cameras on one side
            // the lowest index wins.
            for (int i = 0, count = Camera.getNumberOfCameras(); i < count; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == facing.value()) {
                    mCamParam.setRotCamera(cameraInfo.orientation);
                    mCamParam.setCameraId(i);
                    // The picture rotation follows the chosen camera at once; the orientation
                    // listener only updates it when the device turns.
                    mCamParam.setRotPicture(Camera1Util.calculatePictureRotation(facing, cameraInfo.orientation, mCamParam.getRotDevice()));
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean supportsFlash(Camera.Parameters parameters, Flash flash) {
        if (parameters == null || flash == null) {
            return false;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null) {
            for (int i = 0; i < flashModes.size(); i++) {
                if (flash.getStringValue().equals(flashModes.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void applyFlashMode(Camera.Parameters parameters, Flash flash) {
        if (cameraProxy == null) {
            return;
        }
        if (parameters == null) {
            return;
        }
        // front camera with torch flash enabled uses the torch instead of the flash
        if (mCamParam.getFacing() == Facing.FRONT && mCamParam.getFlash() == Flash.ON
                && mCamParam.isTorchFlash() && supportsFlash(parameters, Flash.TORCH)) {
            flash = Flash.TORCH;
        }
        if (parameters == null || flash == null) {
            return;
        }
        // Unsupported modes are ignored and the parameters are not written.
        if (supportsFlash(parameters, flash)) {
            parameters.setFlashMode(flash.getStringValue());
            // Parameters are written immediately, so each flash change reaches the camera on its
            // own.
            cameraProxy.setParameters(parameters);
        }
    }

    private void stopOpenThread() {
        if (openThread != null && openThread.isAlive()) {
            ThreadHelper.stopThread(openThread);
        }
    }

    private class CameraOpenThread extends Thread {
        /**
         * Read only after the camera has been opened and configured; a cancel before that point
         * still lets the open run to the end.
         */
        private boolean cancelRequested = false;

        CameraOpenThread() {
            // A random suffix keeps names of successive open threads apart.
            setName("CameraRunThread" + Math.random());
        }

        @Override
        public void run() {
            cameraLock.lock();
            CameraWrapper.CameraProxy openedProxy = null;
            try {
                // Another open already published a proxy, so this thread leaves without opening or
                // reporting anything.
                if (cameraProxy != null) {
                    Logger.w(TAG, "CameraOpenThread stopPreview mCamera is not null !!");
                    return;
                }
                mCamParam.setCameraOpen(false);
                mCamParam.setPreviewAvailable(false);
                // With one camera the default facing is forced so the camera id matches the only
                // camera.
                if (Camera.getNumberOfCameras() == 1) {
                    setFacing(Facing.fromValue(Camera1Util.getDefaultFacingValue()));
                }
                openedProxy = CameraProxyFactory.getInstance().open(mCamParam.getCameraId());

                if (openedProxy != null) {
                    Camera.Parameters parameters = openedProxy.getParameters();
                    // Order matters: the preview size must be set before the picture size, which
                    // reads it, and all settings go into one setParameters call.
                    updatePreviewSize(parameters);
                    legacyReset();
                    updatePictureSize(parameters);
                    updateFocusModes(parameters);
                    openedProxy.setDisplayOrientation(Camera1Util.getDisplayOrientation(mContext, mCamParam.getCameraId()));
                    openedProxy.setParameters(parameters);
                    // Published only after configuration, so other threads never see a
                    // half-configured camera.
                    cameraProxy = openedProxy;
                    Logger.i(TAG, "camera open finish");
                    if (cancelRequested) {
                        Logger.i(TAG, "camera open cancel");
                        // A cancelled open closes the camera right away and sends no message, so
                        // no open or fail callback fires.
                        stopCamera();
                    } else {
                        Logger.i(TAG, "camera open done");
                        mainHandler.sendEmptyMessage(1);
                        // The success message is sent before the open flag is set; the main
                        // handler reads the message later on its own looper.
                        mCamParam.setCameraOpen(true);
                    }
                } else {
                    cameraProxy = null;
                    Log.d(TAG, "camera open return null");
                    mainHandler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mainHandler.sendEmptyMessage(2);
                mCamParam.setCameraOpen(false);
                // A partly opened camera was never published, so it is stopped and released
                // directly here.
                cameraProxy = null;
                if (openedProxy != null) {
                    try {
                        openedProxy.setPreviewCallback(null);
                        openedProxy.stopPreview();
                        openedProxy.release();
                    } catch (Throwable t) {
                        Logger.w(TAG, t.getMessage());
                    }
                }
            } finally {
                // Cleared on every exit, including the early return, before cameraLock is
                // released.
                openThread = null;
                cameraLock.unlock();
            }
        }

        void cancel() {
            // The flag is only set; the thread reacts to it after the open has finished.
            cancelRequested = true;
        }
    }
}
