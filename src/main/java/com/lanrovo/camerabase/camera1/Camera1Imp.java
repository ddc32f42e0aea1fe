/*
 * Runs a device through the legacy android.hardware.Camera API as a CameraController. It opens the
 * device on a background thread, picks preview and picture sizes, and sets focus, flash and
 * orientation. Preview frames go to a frame callback, cropped to the requested preview ratio when
 * needed. openCamera starts a CameraOpenThread, which holds cameraLock while it configures the
 * device and then publishes it in the volatile camera field. startPreview posts work to the
 * main-thread handler; under previewLock it attaches the SurfaceHolder, computes the crop
 * viewport, registers preview callbacks and starts preview. onPreviewFrame counts frames, crops or
 * forwards each one, hands buffers back and announces the first frame, while close, restart and
 * switch all go through releaseCamera.
 */
package com.lanrovo.camerabase.camera1;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lanrovo.camerabase.util.DeviceConfig;
import com.lanrovo.camerabase.util.PermissionChecker;
import com.lanrovo.camerabase.util.SizeValidator;
import com.lanrovo.camerabase.base.CameraController;
import com.lanrovo.camerabase.base.Size;
import com.lanrovo.camerabase.options.Audio;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.Hdr;
import com.lanrovo.camerabase.options.SessionType;
import com.lanrovo.camerabase.options.VideoQuality;
import com.lanrovo.camerabase.options.WhiteBalance;
import com.cydelor.bzmedia.TextureUtil;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.mediabridgelib.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The instance implements all three Camera callbacks, so the same object is passed to autoFocus,
 * takePicture and both setPreviewCallback variants.
 */
@Deprecated
public class Camera1Imp extends CameraController
    implements Camera.AutoFocusCallback, Camera.PictureCallback, Camera.PreviewCallback {
    private static final String TAG = Camera1Imp.class.getSimpleName();

    // 图像真实采集大小
    private Size viewPort;
    /**
     * The open thread writes this field, while the main-thread handler and outside callers read
     * it. Null means no device is open. releaseCamera always resets it to null, even when release
     * throws.
     */
    private volatile CameraManager.CameraDevice camera;
    /**
     * Non-null while an open is pending. openCamera refuses to start a second thread while it is
     * set, and the thread's finally block clears it.
     */
    private volatile CameraOpenThread openThread;

    /**
     * Chosen in startPreview. onPreviewFrame reads it to decide whether to re-register the plain
     * callback or hand a buffer back to the driver.
     */
    private boolean usePreviewCallbackWithBuffer;

    /**
     * openCamera casts this to Activity for the permission check, so it must hold an Activity.
     * choosePictureSize also passes it to SizeValidator.
     */
    private Context context;
    private int screenWidth;
    /**
     * startPreview does nothing while viewWidth or viewHeight is zero. choosePictureSize caps
     * picture width by viewWidth, and choosePreviewSize uses their height/width ratio as a
     * fallback.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Held for the whole run of the open thread. reStartCamera takes it around openCamera, so a
     * restart waits for an open that is in progress.
     */
    private Lock cameraLock = new ReentrantLock();
    /**
     * Guards the startPreview body, stopPreview and the first-frame check in onPreviewFrame, so
     * mPreviewStart and previewReady change together.
     */
    private final Object previewLock = new Object();
    /**
     * Set after camera.startPreview, which turns later startPreview posts into no-ops. stopPreview
     * and startSnapshot clear it so preview can be started again.
     */
    private volatile boolean previewReady;

    // 渲染部分
    private SurfaceHolder surfaceHolder;
    /**
     * A single-entry list, weight 1, created on first use and reused by each setFocusArea call for
     * both focus and metering areas.
     */
    List<Camera.Area> focusAreas;

    /**
     * Posts callbacks and preview setup onto the main thread, whichever thread the camera events
     * arrive on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable focusTimeoutTask;

    /**
     * Frames counted in the current one-second window; the count is logged and reset by
     * onPreviewFrame.
     */
    private int frameCount;
    private long fpsStartTime;

    // 裁剪大小
    private int finalWidth;
    /**
     * Crop size from calcViewPort, a multiple of 4. When it differs from the preview size, frames
     * are cropped to it.
     */
    private int finalHeight;

    /**
     * Sorts the supported preview sizes in choosePreviewSize. Its order decides which size each
     * "first match" or "last match" loop there ends up keeping.
     */
    protected Comparator<Camera.Size> previewSizeComparator;

    // camera底层图片buffer队列
    byte[][] previewBuffers;

    /**
     * Grows by one per frame and is reduced modulo the target array length before each use. As a
     * result, croppedBuffers and previewBuffers are cycled with the same counter.
     */
    int bufferIndex; // use to cycle crop buffers

    /**
     * The only constructor. It passes null for both CameraController arguments and sets no fields,
     * so instances come from subclasses or from code in this package.
     */
    protected Camera1Imp() {
        super(null, null);
    }

    /**
     * When buffered callbacks are in use and this is true, onPreviewFrame queues
     * previewBuffers[bufferIndex]. When false (the default), it hands the frame's own array back
     * to the driver.
     */
    private boolean cycleBuffers;

    /**
     * A one-shot thread that opens and configures mCameraId. Its cancel flag is checked only once
     * configuration is done.
     */
    private class CameraOpenThread extends Thread {
        private int cameraCount = 0;
        /**
         * Set from reStartCamera. Because it is read only after the device is opened and
         * published, a cancelled open still opens the camera and then releases it.
         */
        private boolean cancelled;

        public CameraOpenThread() {
            super();
            // The random suffix gives each of several open threads a distinct name in logs and
            // thread dumps.
            setName("CameraOpenThread" + Math.random());
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // Taken before anything else and released in finally, so a reStartCamera blocked on
            // this lock resumes only after the open succeeds, fails or is cancelled.
            cameraLock.lock();
            CameraManager.CameraDevice camera = null;
            try {
                // If a device is already published, this run opens nothing and just clears
                // openThread in finally.
                if (Camera1Imp.this.camera != null) {
                    LogUtils.d(TAG, "CameraOpenThread stopPreview mCamera is not null !!");
                } else {
                    // Cleared so that the first frame of the new session triggers
                    // onFirstPreviewFrame again.
                    mPreviewStart = false;
                    cameraCount = Camera.getNumberOfCameras();
                    // With one camera, the default facing is forced. Through selectCameraByFacing
                    // this also updates mCameraId and mCameraOrientation before the open below.
                    if (cameraCount == 1) {
                        setFacing(Facing.fromValue(Camera1Util.getDefaultFacing()));
                    }
                    camera = CameraHolder.getInstance().open(mCameraId);
                    if (null != camera) {
                        Camera.Parameters params = camera.getParameters();

                        // Must come before choosePictureSize, which matches the preview aspect
                        // ratio stored in mPreviewWidth and mPreviewHeight by this call.
                        applyPreviewSize(params);
                        // false selects the portrait width limits in choosePictureSize.
                        Camera.Size sz = choosePictureSize(false, params);

                        if (null != sz) {
                            Log.d(TAG, "pictureSize width =" + sz.width + ", height=" + sz.height);
                            mPicWidth = sz.width;
                            mPicwHeight = sz.height;
                            mPictureSize = new Size(mPicWidth, mPicwHeight);
                            params.setPictureSize(sz.width, sz.height);
                        }
                        setupFocusMode(params);

                        // Combines facing, sensor orientation and display orientation into the
                        // rotation passed to setDisplayOrientation.
                        int orientation =
                            Camera1Util.calculateDisplayOrientation(mFacing, mCameraOrientation,
                                mDisplayOrientation);
                        Log.d(TAG, "mCameraOrientation = " + mCameraOrientation + ", mDisplayOrientation = " + mDisplayOrientation + ", setDisplayOrientation  = " + orientation);
                        camera.setDisplayOrientation(orientation);
                        // Parameters are applied before the device is published, so other threads
                        // never see an unconfigured camera in the field.
                        camera.setParameters(params);
                        Camera1Imp.this.camera = camera;

                        Log.d(TAG, "camera open finish");

                        // When cancelled, the device was already published, so releaseCamera stops
                        // it and clears the field.
                        if (!cancelled) {
                            Log.d(TAG, "camera open done");
                            // Message 2 signals a successful open to the main-thread handler, and
                            // message 3 signals a failed one.
                            handler.sendEmptyMessage(2);
                        } else {
                            Log.d(TAG, "camera open cancel");
                            releaseCamera();
                        }
                    } else {
                        Camera1Imp.this.camera = null;
                        Log.d(TAG, "camera open return null");
                        handler.sendEmptyMessage(3);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(3);

                // On any exception, the field is cleared and a device opened by this run is
                // unhooked and released. Errors during that cleanup are only logged.
                Camera1Imp.this.camera = null;
                try {
                    if (null != camera) {
                        camera.setPreviewCallback(null);
                        camera.stopPreview();
                        camera.release();
                    }
                } catch (Throwable ignored) {
                    LogUtils.d(TAG, ignored.getMessage());
                }
            } finally {
                // Cleared on every path, so openCamera can start a new thread after a failure too.
                openThread = null;
                cameraLock.unlock();
            }
        }
    }

    /**
     * 查找最接近的分辨率 分为横屏和竖屏加速
     */
    private Camera.Size choosePictureSize(boolean isLandscape, Camera.Parameters params) {
        // Keeps sizes whose width/height, in either orientation, equals the preview ratio within
        // 0.001, and falls back to 4:3. For example, with a 1280x720 preview (ratio 1.7778),
        // 1920x1080 is kept and 1600x1200 is skipped.
        List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();

        // If the preview height is still zero, this is Infinity or NaN. No size then matches, and
        // the 4:3 fallback below is used.
        double ratio = (double) mPreviewWidth * 1.0 / (double) mPreviewHeight;
        Camera.Size best = null;

        if (null == pictureSizes) {
            return null;
        }

        List<Camera.Size> sizeList = new ArrayList<>();
        for (Camera.Size size : pictureSizes) {
            double sizeRatio = (double) size.width / (size.height);
            double reverseRatio = (double) size.height / size.width;

            if (!(Math.abs(sizeRatio - ratio) <= 0.001) && !(Math.abs(reverseRatio - ratio) <= 0.001)) {
                continue;
            }

            sizeList.add(size);
        }

        if (sizeList.isEmpty()) {
            for (Camera.Size size : pictureSizes) {
                if (!(Math.abs((double) size.width / size.height - (double) 4 / 3) <= 0.001)
                    && !(Math.abs((double) size.height / size.width - (double) 4 / 3) <= 0.001)) {
                    continue;
                }

                sizeList.add(size);
            }
        }

        // Sorted by width, largest first, so the loop below, which walks from the end, visits the
        // narrowest sizes first.
        Collections.sort(sizeList, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size size, Camera.Size size2) {
                return size2.width - size.width;
            }

        });

        //过采样
        int maxWidth = 640;
        // Portrait: viewWidth 480 or less gives 1080, up to 640 gives 1280, and larger gives 1600.
        // Landscape gives 1024 above 480 and 640 otherwise. For example, a portrait viewWidth of
        // 720 sets maxWidth to 1600.
        if (isLandscape) {
            //横屏优化
            maxWidth = viewWidth > 480 ? 1024 : 640;
        } else {
            //竖屏优化
            maxWidth = viewWidth <= 480 ? 1080
                : (viewWidth > 480 && viewWidth <= 640) ? 1280 : 1600;
        }
        SizeValidator.getInstance().setOrientation(mCameraOrientation);
        // Returns the first size at least maxWidth wide, from narrow to wide. For widths 640, 1280
        // and 1920 with maxWidth 1600, it returns 1920. If SizeValidator rejects a size, the
        // previous accepted one is returned, or the narrowest if that one was rejected.
        int i = sizeList.size() - 1;
        if (i >= 0) {
            best = sizeList.get(i);
        }
        for (; i >= 0; i--) {
            Camera.Size s = sizeList.get(i);
            if (!SizeValidator.getInstance().isSupportedSize(context, s.width, s.height)) {
                return best;
            }
            //定制优化
            //仅能略大于大于预览
            if (s.width >= maxWidth) {
                return s;
            }
            best = s;
        }

        // 如果没找到，退而求其次，在列表里找第一个可用的尺寸
        if (sizeList.isEmpty()) {
            sizeList = pictureSizes;
        }
        for (int j = 0; j < sizeList.size(); j++) {
            Camera.Size s = sizeList.get(j);
            if (SizeValidator.getInstance().isSupportedSize(context, s.width, s.height)) {
                return s;
            }
        }

        //万不得已，如果真的没有找到，直接取pictureSizes的第一个。
        return pictureSizes.get(0);
    }

    /**
     * True only if the driver lists the mode's exact string. A null parameter, null flash or
     * missing list gives false.
     */
    private boolean supportsFlashMode(Camera.Parameters params, Flash toTest) {
        if (null != params && null != toTest) {
            List<String> supportedModes = params.getSupportedFlashModes();
            if (null != supportedModes) {
                for (int i = 0; i < supportedModes.size(); i++) {
                    if (toTest.getStringValue().equals(supportedModes.get(i))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 查找facing对应的CameraId
     */
    private boolean selectCameraByFacing(Facing targetFacing) {
        // Picks the first camera whose CameraInfo.facing equals targetFacing.value() and records
        // its id and sensor orientation. It does not change mFacing. It returns false when no
        // camera matches or the query throws.
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            final int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, info);
                final int currentFacing = info.facing;
                if (currentFacing == targetFacing.value()) {
                    mCameraOrientation = info.orientation;
                    mCameraId = i;
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置预览尺寸并通知回调
     */
    private void applyPreviewSize(Camera.Parameters params) {
        // Stores the chosen size in mPreviewSize, mPreviewWidth and mPreviewHeight, which
        // calcViewPort, choosePictureSize and onPreviewFrame read later. Camera callbacks get the
        // change on the main thread.
        if (null == params) {
            return;
        }
        Camera.Size bestPreviewSize = choosePreviewSize(params);

        params.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);

        mPreviewSize = new Size(bestPreviewSize.width, bestPreviewSize.height);
        mPreviewWidth = bestPreviewSize.width;
        mPreviewHeight = bestPreviewSize.height;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mCameraCallbacks != null) {
                    mCameraCallbacks.onPreviewSizeChanged(mPreviewWidth, mPreviewHeight);
                }
            }
        });

        // Unlike the posted camera callback, this listener is called directly on the calling
        // thread, which is the open thread when reached from CameraOpenThread.
        if(mOnPreviewListener != null) {
            mOnPreviewListener.onPreviewSizeChanged(mPreviewWidth, mPreviewHeight);
        }
        Log.d(TAG, "setPreviewSize mPreviewWidth = " + mPreviewWidth + ", mPreviewHeight = " + mPreviewHeight);
    }

    private void applyFlashMode(Camera.Parameters params, Flash flash) {
        if (null == camera || null == params) {
            return;
        }
        // A front camera with flash ON uses TORCH instead when mTorchReplaceON is set and the
        // driver supports torch.
        if (mFacing == Facing.FRONT && mFlash == Flash.ON && mTorchReplaceON && supportsFlashMode(params, Flash.TORCH)) {
            flash = Flash.TORCH;
        }

        // An unsupported mode leaves the parameters untouched and skips setParameters, so the
        // previous flash mode stays active.
        if (null != params && null != flash && supportsFlashMode(params, flash)) {
            params.setFlashMode(flash.getStringValue());
            camera.setParameters(params);
        }
    }

    /**
     * Picture sessions prefer 4:3 sizes bounded by targetWidth. Other sessions oversample toward
     * targetWidth using mPreviewRatio, forced to 4:3 in some cases.
     */
    private Camera.Size choosePreviewSize(Camera.Parameters params) {
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        Camera.Size bestSize = null;

        List<Camera.Size> sizeList = new ArrayList<>();

        // Throughout this method, targetWidth is compared with a size's height, or with its width
        // in the second-pass check.
        int targetWidth = DeviceConfig.getInstance().getTargetWidth();
        Log.d(TAG, "targetWidth = " + targetWidth + ",mPreviewRatio =" + mPreviewRatio.x + ", " + mPreviewRatio.y + ", mSessionType = " + mSessionType);
        int ratioX = mPreviewRatio.x;
        int ratioY = mPreviewRatio.y;

        Collections.sort(previewSizes, previewSizeComparator);
        // Keeps 4:3 sizes in comparator order, then takes the first whose height is at most
        // targetWidth. For example, with targetWidth 720 and a largest-first order of 1440x1080
        // then 960x720, it picks 960x720.
        if (mSessionType == SessionType.PICTURE) {
            double ratio, ratioR;
            for (Camera.Size size : previewSizes) {
                ratio = (double) size.width / (double) (size.height);
                ratioR = (double) size.height / (double) size.width;

                if ((Math.abs(ratio - (double) 4 / 3) > 0.001) && (Math.abs(ratioR - (double) 4 / 3) > 0.001)) {
                    continue;
                }

                Log.d(TAG, "接近可取分辨率 supportedPreviewSizes -width=" + size.width + "--height=" + size.height);
                sizeList.add(size);
            }
            // 如果过滤比例以后，列表不为空，按照尺寸选择
            if (!sizeList.isEmpty()) {
                for (Camera.Size size : sizeList) {
                    if (size.height <= targetWidth) {
                        bestSize = size;
                        break;
                    }
                }
                //如果意外的没有找到
                if (null == bestSize) {
                    // No 4:3 size was short enough, so the first entry of the sorted list is used.
                    bestSize = previewSizes.get(0);
                }
            } else {
                //如果没有找到4:3的比例，就用最接近的过采样
                int selectedSamplePreview = targetWidth;
                for (Camera.Size size : previewSizes) {
                    if (size.height >= selectedSamplePreview / 2 && size.height <= selectedSamplePreview) {
                        sizeList.add(size);
                    }
                }
                for (Camera.Size size : sizeList) {
                    if (bestSize == null
                        || ((Math.abs((float) size.width * 1.0f / (float) size.height - (float) mPreviewRatio.x * 1.0f / (float) mPreviewRatio.y) < Math.abs((float) bestSize.width * 1.0f / (float) bestSize.height - (float) mPreviewRatio.x * 1.0f / (float) mPreviewRatio.y)))) {
                        bestSize = size;
                    }
                }

                // 前面查找比例失败，最后的一点挣扎
                if (null == bestSize) {
                    if (!sizeList.isEmpty()) {
                        bestSize = sizeList.get(0);
                    } else if (!previewSizes.isEmpty()) {
                        // Falls back to the middle entry of the sorted list.
                        bestSize = previewSizes.get(previewSizes.size() / 2);
                    }
                }
            }
        } else {
            // View height/width, used only by the fallback scan further down.
            float previewRatio = (float) (viewHeight * 1.0 / viewWidth);

            Point sampleRatio = new Point(mPreviewRatio.x, mPreviewRatio.y);
            // A square requested ratio or a targetWidth below 720 makes this pass use 4:3.
            if (sampleRatio.x == sampleRatio.y || targetWidth < 720) {
                sampleRatio.x = 4;
                sampleRatio.y = 3;
            }
            // The first size becomes the baseline. Each later size with height at least
            // targetWidth and width/height at least sampleRatio replaces it, so the last match in
            // comparator order wins. For example, with 4:3 and target 1080, both 1920x1080 (1.78)
            // and 1440x1080 (1.33) qualify.
            for (Camera.Size s : previewSizes) {
                if (null != bestSize) {
                    //过采样,2k->1080
                    if (s.height >= targetWidth) {
                        if (s.width * 1.0f / s.height >= sampleRatio.x * 1.0f / sampleRatio.y) {
                            bestSize = s;
                        }
                    }
                } else {
                    bestSize = s;
                }
                LogUtils.i(TAG, "supportedPreviewSizes -width=" + s.width + "--height=" + s.height);
            }
            //针对尺寸过大的情况进行二次采样
            if (bestSize != null && bestSize.height > targetWidth * 1.5) {
                for (Camera.Size s : previewSizes) {
                    if (s.width >= targetWidth) {
                        if (s.height * 1.0f / s.width >= sampleRatio.y * 1.0f / sampleRatio.x) {
                            bestSize = s;
                        }
                    }
                    LogUtils.i(TAG, "supportedPreviewSizes -width=" + s.width + "--height=" + s.height);
                }
            }

            //如果宽高比优化没找到
            if (null == bestSize) {
                for (Camera.Size s : previewSizes) {
                    if (null == bestSize) {
                        bestSize = s;
                    } else if (s.height >= targetWidth) {
                        if (s.width >= s.height * previewRatio) {
                            bestSize = s;
                        }
                    }
                }
            }
            //特么的还是没有找到。强行选按照中间的尺寸进行采样
            if (null == bestSize) {
                bestSize = previewSizes.get(previewSizes.size() / 2);
            }
        }

        return bestSize;
    }

    /**
     * 判断当前品牌是否使用不带buffer的预览回调
     */
    public static boolean isSpecialBrand() {
        // startPreview uses this result to choose the callback style: true registers
        // setPreviewCallback, false registers setPreviewCallbackWithBuffer.
        if (!TextUtils.isEmpty(Build.BRAND) && Build.BRAND.toLowerCase().contains("")) {
            Log.d("brand", "");
            return true;
        } else {
            return false;
        }
    }


    private void initCallbackBuffer() {
        previewBuffers = new byte[][]{};
        camera.addCallbackBuffer(previewBuffers[0]);
    }

    /**
     * Each buffer holds a YUV 4:2:0 frame of the crop size, width*height*3/2 bytes (777600 for
     * 720x720). The buffers are reallocated only when that size changes. Three arrays let
     * consecutive frames, indexed by bufferIndex, write into different buffers.
     */
    private void allocateCropBuffers() {
        //申请内存空间 大小为w * h * 3 /2
        if (croppedBuffers == null || (croppedBuffers != null && croppedBuffers[0].length != finalWidth * finalHeight * 3 / 2)) {
            Log.d("startpreview", "try_new buffer");
            croppedBuffers = new byte[3][];
            croppedBuffers[0] = new byte[finalWidth * finalHeight * 3 / 2];
            croppedBuffers[1] = new byte[finalWidth * finalHeight * 3 / 2];
            croppedBuffers[2] = new byte[finalWidth * finalHeight * 3 / 2];
        }

    }

    /**
     * Queues the pre-allocated buffer chosen by bufferIndex. The modulo keeps the index within the
     * array even though onPreviewFrame keeps incrementing it.
     */
    private void addNextCallbackBuffer() {
        if (previewBuffers == null) return;

        bufferIndex %= previewBuffers.length;

        if (camera != null) {
            camera.addCallbackBuffer(previewBuffers[bufferIndex]);
        }
    }

    /**
     * Stays null until calcViewPort runs, and releaseCamera sets it back to null. While it is
     * null, frames that need cropping are not delivered.
     */
    byte[][] croppedBuffers;

    /**
     * 等待打开相机的线程结束
     */
    public void waitForOpenThread() {
        // Blocks the caller until a pending open finishes, without rethrowing an interruption.
        if (openThread != null && openThread.isAlive()) {
            ThreadUtil.joinThreadSilently(openThread);
        }
    }

    /**
     * Prefers continuous-picture focus over auto. It records focus-area support, which needs auto
     * mode and at least one area, and metering-area support. It returns false and leaves the focus
     * mode unchanged when neither mode is offered.
     */
    public boolean setupFocusMode(Camera.Parameters parameters) {
        if (parameters == null) {
            return false;
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes == null) {
            return false;
        }
        boolean auto = false;
        boolean continuous = false;
        for (String focusMode : focusModes) {
            if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusMode)) {
                continuous = true;
            } else if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)) {
                auto = true;
            }
        }
        mSupportFocusArea = auto && parameters.getMaxNumFocusAreas() > 0;
        mSupportFocusMeteringArea = parameters.getMaxNumMeteringAreas() > 0;
        if (continuous) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            return true;
        }

        if (auto) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            return true;
        }
        return false;
    }

    /**
     * 自动对焦
     *
     * @see CameraController#manualFocus(float, float)
     */
    @Override
    public void autoFocus() {
        // The FOCUSING state makes onAutoFocus move to FOCUSED and schedule the focus timeout. A
        // camera must be open, since the field is used without a check.
        handler.removeCallbacks(focusTimeoutTask);
        mCameraState = CameraState.STATE_FOCUSING;
        camera.autoFocus(this);
    }

    @Override
    public void cancleAutoFocus() {

    }


    @Override
    public void capturePicture() {
        // The boolean from startSnapshot is dropped, so a capture with no open camera does nothing
        // silently.
        startSnapshot();
    }

    @Override
    public void closeCamera() {
        // Waits first, so a device still being opened is released here rather than published after
        // the close.
        waitForOpenThread();
        releaseCamera();
        if (mCameraCallbacks != null) {
            mCameraCallbacks.onCameraClosed();
        }
    }

    /**
     * 按预览比例计算裁剪后的尺寸
     */
    public void calcViewPort() {
        // Finds the largest rectangle with mPreviewRatio that fits the preview. For example, a 1:1
        // ratio on 1280x720 gives 720x720. A 16:9 ratio on 1280x960 first gives width 1706, which
        // is clamped to 1280 with height 720.
        if (mPreviewRatio != null && mPreviewRatio.x != 0 && mPreviewRatio.y != 0 && mPreviewHeight != 0
            && mPreviewWidth != 0) {
            int height = mPreviewHeight;
            int width = (int) (height * 1.0f * mPreviewRatio.x / mPreviewRatio.y);
            if (width > mPreviewWidth) {
                width = mPreviewWidth;
                height = (int) (width * 1.0f * mPreviewRatio.y / mPreviewRatio.x);
            }
            if (height > mPreviewHeight) {
                height = mPreviewHeight;
                width = mPreviewWidth;
            }
            // 宽高对齐到4的倍数
            finalHeight = height / 4 * 4;
            finalWidth = width / 4 * 4;
            viewPort = new Size(finalWidth, finalHeight);
            allocateCropBuffers();
            return;
        }
        // Reached when the ratio or preview size is missing or zero; the old viewport and buffers
        // are then left as they were.
        Log.e(TAG, "calcViewPort param is error");
    }

    @Override
    public void endRecordVideo() {

    }

    /**
     * 停止相机
     */
    public void releaseCamera() {
        // Unhooks the callback and stops preview, which also fires onPreviewStopped. It then
        // releases through CameraHolder and drops the crop buffers. The field is nulled in
        // finally, even if a step throws.
        Log.d(TAG, "stopCamera start mCameraDevice=" + camera);
        if (null != camera) {
            try {
                camera.setPreviewCallback(null);
                stopPreview();
                CameraHolder.getInstance().releaseAll();
                croppedBuffers = null;
                Log.d(TAG, "stopCamera finish");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                camera = null;
            }
        }
    }

    /**
     * 在后台线程中打开相机
     */
    @Override
    public void openCamera(SessionType sessionType) {
        // Without camera permission, it returns quietly and no callback reports the refusal.
        if (!PermissionChecker.hasCameraPermission((Activity) context)) {
            return;
        }
        // Ignored while an open is pending or a device is open. reStartCamera clears both before
        // it calls this method.
        if (openThread != null || camera != null) {
            return;
        }
        Log.d(TAG, "openCamera 1");
        // Set before the thread starts, because choosePreviewSize reads it while the device is
        // being opened.
        mSessionType = sessionType;
        openThread = new CameraOpenThread();
        openThread.start();
    }

    @Override
    public boolean isFlashModeSupport(Flash flash) {
        // Reads fresh parameters on each call and reports false while no camera is open.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            return supportsFlashMode(parameters, flash);
        }
        return false;
    }

    @Override
    public boolean isFlashSupport() {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return false;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        // A driver listing only one flash mode counts as having no flash.
        return flashModes != null && flashModes.size() > 1;
    }

    @Override
    public boolean isSwitchingCamera() {
        return mIsSwitching;
    }

    @Override
    public void manualFocus(float x, float y) {
        // Returns when none of the three focus capabilities is available. Otherwise
        // mCameraCallbacks must be non-null. autoFocus runs only with focus-area support, and
        // mCameraState is not changed here.
        if ((!isSupportAutoFoucs() && !isSupportFocusArea()) && !isSupportFocusMeteringArea()) {
            return;
        }
        PointF focus = new PointF(x, y);
        mCameraCallbacks.onManualFocus(focus);

        if (isSupportFocusArea() && camera != null) {
            camera.autoFocus(this);
        }
    }

    @Override
    public boolean needAutoFocusCall() {
        if (Build.MODEL.equalsIgnoreCase("")) {
            return false;
        }
        // Returns true unless the current mode is infinity, fixed or EDOF. Any exception,
        // including a null focus mode, gives false.
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = null;
        try {
            parameters = camera.getParameters();
            if (parameters == null) {
                return false;
            }
            String focusMode = parameters.getFocusMode();

            return !(focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)
                || focusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED)
                || focusMode.equals(Camera.Parameters.FOCUS_MODE_EDOF));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // The success flag is ignored. Leaving FOCUSING moves to FOCUSED and reschedules
        // focusTimeoutTask for 3 seconds later. CAPTURE_AFTER_FOCUSED instead lets callbacks take
        // the capture.
        if (mCameraState == CameraState.STATE_FOCUSING) {
            mCameraState = CameraState.STATE_FOCUSED;
            if (handler != null) {
                handler.removeCallbacks(focusTimeoutTask);
                handler.postDelayed(focusTimeoutTask, 3000L);
            }

        } else if (mCameraState == CameraState.STATE_CAPTURE_AFTER_FOCUSED) {
            if (null != mCameraCallbacks) {
                mCameraCallbacks.onCaptureAfterFocused();
            }
        }
    }

    @Override
    public void onBufferAvailable(byte[] data) {
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The JPEG bytes are forwarded with 0 as the second argument.
        if (null != mCameraCallbacks) {
            mCameraCallbacks.onPictureTaken(data, 0);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cameraDevice) {
        LogUtils.v(TAG, "mPreviewWidth = " + mPreviewWidth + ", mPreviewHeight=" + mPreviewHeight + ",mFinalWidth=" + finalWidth + ",mFinalHeight=" + finalHeight);

        // The first frame starts a window, and after at least 1000 ms the count is logged and
        // reset. The frame that closes the window is still counted, so the next window starts at 1
        // and its timer starts on the following frame.
        if(fpsStartTime == 0){
            fpsStartTime = System.currentTimeMillis();
        }else if((System.currentTimeMillis() - fpsStartTime) >= 1000){
            LogUtils.d("Camera1Impl", "onPreviewFrame costTime: " + frameCount + "");
            frameCount = 0;
            fpsStartTime = 0;
        }
        frameCount ++;

        if (mPreviewStart) {
            // Frames are cropped only when the viewport differs from the preview size and all
            // sizes are positive. The crop is centred: 1280x720 to 720x720 uses an x offset of 280
            // and a y offset of 0.
            if ((mPreviewWidth != finalWidth || mPreviewHeight != finalHeight) && mPreviewHeight > 0 && mPreviewWidth > 0 && finalWidth > 0 && finalHeight > 0) {
                if (croppedBuffers != null) {
                    bufferIndex %= croppedBuffers.length;
                    byte[] croppedBuffer = croppedBuffers[bufferIndex];

                    TextureUtil.cropYUV(data, croppedBuffer, mPreviewWidth, mPreviewHeight, (mPreviewWidth - finalWidth) / 2, (mPreviewHeight - finalHeight) / 2, finalWidth, finalHeight);

                    if (mFrameCallback != null) {
                        mFrameCallback.onFrameAvailable(croppedBuffer, finalWidth, finalHeight);
                    }
                }
            } else {
                if (mFrameCallback != null) {
                    mFrameCallback.onFrameAvailable(data, mPreviewWidth, mPreviewHeight);
                }
            }
        }
        // Advances on every frame, including frames that were not delivered.
        bufferIndex++;
        if (null != camera) {
            // In plain mode, the callback is registered again on each frame. In buffered mode,
            // either the next pre-allocated buffer or the frame's own array goes back to the
            // driver. Without this step, the driver runs out of buffers.
            if (!usePreviewCallbackWithBuffer) {
                camera.setPreviewCallback(this);
            } else if (cycleBuffers) {
                addNextCallbackBuffer();
            } else if (data != null && cameraDevice != null) {
                cameraDevice.addCallbackBuffer(data);
            }
        }


        // Under previewLock, the first frame after startPreview has set STATE_IDLE marks preview
        // as started, ends a camera switch and reports onFirstPreviewFrame on the main thread.
        synchronized (previewLock) {
            if (!mPreviewStart && mCameraCallbacks != null && mCameraState == CameraState.STATE_IDLE) {
                mPreviewStart = true;
                mIsSwitching = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCameraCallbacks.onFirstPreviewFrame();
                    }
                });
            }
        }

    }

    @Override
    public void reStartCamera() {
        Log.d(TAG, "reStartCamera 1");
        if (handler != null) {
            handler.removeCallbacks(focusTimeoutTask);
            handler.removeMessages(2);
            handler.removeMessages(1);
        }
        if (openThread != null) {
            openThread.cancel();
            openThread = null;
        }
        releaseCamera();
        try {
            cameraLock.lock();
            openCamera(mSessionType);
        } finally {
            cameraLock.unlock();
        }
    }

    @Override
    public void setAudio(Audio audio) {
        this.mAudio = audio;
    }

    @Override
    public void setCameraState(CameraState cameraState) {
        this.mCameraState = cameraState;
    }

    @Override
    public void setExposureCorrection(float value, float[] newExposureValues, PointF[] exposurePoints, boolean fromUser) {

    }

    @Override
    public void setFacing(Facing facing) {
        // With fewer than two cameras, the default facing is forced whatever was asked. Otherwise
        // the facing changes only if a matching camera exists. The camera is not reopened here;
        // switchCamera calls reStartCamera.
        if (Camera.getNumberOfCameras() < 2) {
            mFacing = Facing.fromValue(Camera1Util.getDefaultFacing());
            selectCameraByFacing(mFacing);
            return;
        }
        if (mFacing != facing && selectCameraByFacing(facing)) {
            mFacing = facing;
        }
    }

    @Override
    public void setFlash(Flash flash) {
        // Only a change is applied, and it takes effect at once if a camera is open. Otherwise
        // startPreview applies mFlash later.
        if (mFlash != flash) {
            mFlash = flash;
            if (null != camera) {
                Camera.Parameters params = camera.getParameters();
                applyFlashMode(params, flash);
            }
        }
    }

    @Override
    public void setFocusArea(Rect focusArea) {
        // Ignored before the first frame, during a switch or with no camera open. The rect is
        // handed to the driver as is, so it must already be in Camera.Area coordinates (-1000 to
        // 1000).
        if (!mPreviewStart || mIsSwitching || camera == null) {
            return;
        }
        if (null == focusAreas) {
            focusAreas = new ArrayList<>();
            focusAreas.add(new Camera.Area(new Rect(), 1));
        }

        focusAreas.get(0).rect.set(focusArea.left, focusArea.top, focusArea.right, focusArea.bottom);
        Camera.Parameters params = camera.getParameters();
        if (params == null) {
            return;
        }
        // Errors from unsupported areas are only logged. setParameters below still runs with
        // whatever was set.
        try {
            if (mSupportFocusArea) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                params.setFocusAreas(focusAreas);
            }
            if (mSupportFocusMeteringArea) {
                params.setMeteringAreas(focusAreas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "setParameters 2");
        camera.setParameters(params);
    }

    @Override
    public void setHdr(Hdr hdr) {

    }

    @Override
    public void setPlaySounds(boolean playSounds) {

    }

    @Override
    public void setPreviewRatio(Point ratio) {
        // A null ratio is ignored and the previous one is kept.
        if (ratio != null) {
            mPreviewRatio = ratio;
        }
    }

    @Override
    public void setSessionType(SessionType sessionType) {
        if (mSessionType != sessionType) {
            mSessionType = sessionType;
        }
    }

    @Override
    public void setVideoQuality(VideoQuality videoQuality) {

    }

    @Override
    public void setWhiteBalance(WhiteBalance whiteBalance) {

    }

    @Override
    public void setZoom(float ratio, PointF[] points, boolean fromUser) {

    }

    @Override
    public void startPreview() {
        // Every step runs later on the main thread. If the holder, camera or view size is missing,
        // or preview is already running, the post does nothing and the caller must call again.
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (previewLock) {
                    if (surfaceHolder == null
                        || camera == null || previewReady) {
                        return;
                    }

                    if(viewWidth == 0 || viewHeight == 0) {
                        return;
                    }

                    Log.d(TAG, "startPreview 111");

                    Camera.Parameters params = camera.getParameters();
                    if (null == params) {
                        return;
                    }
                    // 渲染
                    camera.setPreviewDisplay(surfaceHolder);

                    // Stops any focus run still in progress before the preview is restarted.
                    if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(params.getFocusMode())
                        || Camera.Parameters.FOCUS_MODE_AUTO.equals(params.getFocusMode())) {
                        camera.cancelAutoFocus();
                    }

                    // The viewport and crop buffers are set before callbacks are registered, so
                    // the first frames are cropped to the right size.
                    calcViewPort();

                    applyFlashMode(params, mFlash);

                    if (isSpecialBrand()) {
                        usePreviewCallbackWithBuffer = false;
                        camera.setPreviewCallback(Camera1Imp.this);
                    } else {
                        usePreviewCallbackWithBuffer = true;
                        initCallbackBuffer();
                        camera.setPreviewCallbackWithBuffer(Camera1Imp.this);
                    }

                    if (null != mCameraCallbacks) {
                        mCameraCallbacks.onBeforeStartPreview();
                    }
                    camera.startPreview();// 开始渲染

                    // STATE_IDLE lets onPreviewFrame fire the first-frame notification.
                    mCameraState = CameraState.STATE_IDLE;
                    Log.d(TAG, "startPreview 222");
                    previewReady = true;
                }
            }
        });
    }

    public boolean startSnapshot() {
        if (camera != null) {
            // Clearing previewReady lets a later startPreview restart preview after the capture.
            // The JPEG is rotated by mPictureOrientation, only the JPEG callback is used, and the
            // state moves to SNAPSHOT_IN_PROGRESS.
            previewReady = false;
            Camera.Parameters params = camera.getParameters();
            if (null != params) {
                params.setRotation(mPictureOrientation);
                Log.d(TAG, "setParameters 3");
                camera.setParameters(params);
            }
            camera.takePicture(null, null, null, this);
            mCameraState = CameraState.STATE_SNAPSHOT_IN_PROGRESS;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void startRecordVideo(File file) {

    }

    @Override
    public void stopPreview() {
        // Autofocus is cancelled only when preview is not already stopped. The flags are reset and
        // onPreviewStopped fires even when no camera is open.
        synchronized (previewLock) {
            if (camera != null) {
                try {
                    if (mCameraState != CameraState.STATE_PREVIEW_STOPPED) {
                        camera.cancelAutoFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                camera.stopPreview();
                mCameraState = CameraState.STATE_PREVIEW_STOPPED;
            }
            mPreviewStart = false;
            previewReady = false;

            if (mCameraCallbacks != null) {
                mCameraCallbacks.onPreviewStopped();
            }
        }
    }

    @Override
    public void switchCamera() {
        // Needs at least two cameras. mIsSwitching stays true until the new camera's first frame.
        // Any facing other than BACK switches to BACK, and then the device is reopened.
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        mIsSwitching = true;

        if (mFacing == Facing.BACK) {
            setFacing(Facing.FRONT);
        } else {
            setFacing(Facing.BACK);
        }
        reStartCamera();
    }

}
