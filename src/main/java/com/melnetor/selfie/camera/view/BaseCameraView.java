/*
 * Hosts the camera preview inside a render view: it opens the camera, feeds frames into the render
 * engine, runs face tracking and hands the rendered texture to a video recorder. In photo mode
 * (sourceType 3) the byte frames from onPreviewFrame become the engine input; in video mode
 * (sourceType 2) onFrameAvailable feeds the camera SurfaceTexture, which onFrameStart updates on
 * each frame. The camera callbacks drive the layout: beforeStartPreview recomputes viewport, crop
 * transform and content size, and onStartPreview starts rendering and sets previewing. A frame
 * size reported before preview starts is held in pendingSizeTask until onStartPreview. stopEngine
 * queues releaseResources, which marks the tracker released under trackerLock so detectFaces
 * cannot recreate it.
 */
package com.melnetor.selfie.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.Log;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.camera.CameraListener;
import com.melnetor.selfie.camera.WatermarkController;
import com.melnetor.tracker.FaceTracker;
import com.melnetor.util.DeviceUtil;
import com.melnetor.util.ScreenSize;
import com.melnetor.util.DisplaySize;
import com.lanrovo.camerabase.CameraFactory;
import com.lanrovo.camerabase.base.AbsCameraController;
import com.lanrovo.camerabase.base.CamParam;
import com.lanrovo.camerabase.base.CameraSizeUtil;
import com.lanrovo.camerabase.base.Size;
import com.lanrovo.camerabase.callback.CameraCallback;
import com.lanrovo.camerabase.callback.FrameCallback;
import com.lanrovo.camerabase.config.CameraConfig;
import com.lanrovo.camerabase.config.CameraSizeConfig;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.SessionType;
import com.cydelor.bzmedia.bean.ViewPort;
import com.cydelor.bzmedia.glutils.BZOpenGlUtils;
import com.cydelor.bzmedia.utils.BZCPUTool;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.opengllib.texture.SurfaceTextureHolder;
import com.cydelor.render.RenderRect;
import com.cydelor.render.input.RenderInput;
import com.cydelor.render.param.ParamAffineTransform;
import com.cydelor.render.param.ParamFace;
import com.cydelor.render.renderview.UFRenderView;
import com.cydelor.rttracker.RTResultFace;
import com.cydelor.video.recorder.MpegRecorder;
import com.cydelor.video.recorder.RecorderController;

import java.util.Arrays;

public class BaseCameraView extends UFRenderView implements SurfaceTexture.OnFrameAvailableListener
        , CameraCallback, FrameCallback
        , UFRenderView.OnFrameSizeChangedListener, UFRenderView.OnRenderListener, UFRenderView.OnRenderOutputListener {
    /**
     * Volatile because camera callbacks write it while other threads read it through isPreviewing
     * and isReadyForCapture.
     */
    protected volatile boolean previewing = false;
    private final RenderInput pictureFrame = new RenderInput(3);
    private final RenderInput previewFrame = new RenderInput(2);
    private final SurfaceTextureHolder previewRenderer = new SurfaceTextureHolder();
    protected final ParamAffineTransform transform = new ParamAffineTransform();
    /**
     * Selects the input path: 3 is photo mode and 2 is video mode, as isPhotoMode and isVideoMode
     * test.
     */
    private volatile int sourceType = 3;    // 默认
    
    protected int previewMode = 0;    // 默认
    // view port, in pixel
    protected int[] viewPort;
    /**
     * Passed to the camera as the ratio clip and to calcCropRect, where x is the long side and y
     * the short side; the constructor sets it from the screen as (height, width).
     */
    private Point previewRatio = new Point(16, 9);

    // Offset of the preview surface from the top, in pixels
    private int topOffset = 0;
    // screen size
    protected Size screenSize;

    protected CamParam camParam;
    protected AbsCameraController cameraController;
    protected RecorderController videoRecorder;
    protected CameraListener cameraListener;
    protected WatermarkController watermarkController;
    protected final ParamFace faceParam = new ParamFace();
    private FaceTracker faceTracker;
    private final Object trackerLock = new Object();
    /**
     * Set once under trackerLock by releaseResources; detectFaces checks it first so the lazy
     * creation of the tracker stays off after release.
     */
    private boolean trackerReleased;
    
    /**
     * Holds only the latest frame size notification; each glOnFrameSizeChanged overwrites it, and
     * onStartPreview runs and clears it.
     */
    private Runnable pendingSizeTask = null;
    private final Object pendingSizeLock = new Object();

    private boolean rendering;
    private FrameSizeListener frameSizeListener;

    /**
     * The screen size must be known before the ratio and layout are used, and the camera
     * controller must exist before startCamera or any camera callback can run.
     */
    public BaseCameraView(Context context) {
        super(context);
        CameraConfig.init(getContext());
        final ScreenSize size = DeviceUtil.getScreenSize(getContext());
        screenSize = new Size(size.getWidth(), size.getHeight());
        // Example: a 1080x1920 screen gives previewRatio (1920, 1080).
        previewRatio.set(screenSize.mHeight, screenSize.mWidth);
        initRenderEngine();
        initCamera();
        initRecorder();
        initFaceTracker();
    }

    private void initRenderEngine() {
        // Set black background.
        getEngine().setBackgroundColor(Color.BLACK);
        getEngine().setScaleType(2);
        
        setOnRenderListener(this);
        setOnFrameSizeChangedListener(this);
        setOnRenderOutputListener(this);
    }

    private void initCamera() {
        cameraController = CameraFactory.create(getContext());
        cameraController.setCameraCallback(this);
        cameraController.setFrameCallback(this);
        cameraController.setFacing(Facing.FRONT);
        camParam = cameraController.getCamParam();
    }

    private void initRecorder() {
        watermarkController = new WatermarkController(getContext());
        videoRecorder = new RecorderController(getContext());
        videoRecorder.setRecorder(new MpegRecorder(getContext()));
        videoRecorder.getProxy().setTextureProcessor(watermarkController);
    }

    private void initFaceTracker() {
        faceTracker = new FaceTracker(getContext());
        faceTracker.setTrackMode(1);
    }
    
    @Override
    public void stopEngine() {
        Log.d("BaseCameraView", "onDestroy");
        // Releasing is queued through queueEvent before the engine is stopped, so it runs in the
        // same queue as the other render-side work such as bindPreviewTexture.
        queueEvent(this::releaseResources);
        super.stopEngine();
    }
    
    /**
     * Each resource is null-checked, and the recorder, tracker and controller fields are set to
     * null, so a second call skips them.
     */
    private void releaseResources() {
        if (isNotNull(watermarkController)) {
            watermarkController.onFrameDone();
        }
        if (isNotNull(videoRecorder)) {
            videoRecorder.cancelRecord();
            videoRecorder = null;
        }
        // Done under trackerLock so a detectFaces call already tracking finishes before the
        // tracker is freed, and later calls return early.
        synchronized (trackerLock) {
            trackerReleased = true;
            if (isNotNull(faceTracker)) {
                faceTracker.release();
                faceTracker = null;
            }
        }
        if (isNotNull(cameraController)) {
            cameraController.onDestroy();
            cameraController = null;
        }
        if (isNotNull(previewRenderer)) {
            previewRenderer.release();
        }
    }
    
    /**
     * Opens the camera in picture session mode with a 1080 picture size, a preview size chosen by
     * getFitPreviewSize, torch off, and the current previewRatio as clip.
     */
    public void startCamera() {
        if (isNotNull(cameraController)) {
            int quality = getFitPreviewSize();
            CameraSizeConfig.getInstance().setPictureSize(1080);
            CameraSizeConfig.getInstance().setPreviewSize(quality);
            camParam.setTorchFlash(false);
            camParam.setRatioClip(previewRatio);
            cameraController.openCamera(SessionType.PICTURE);
        }
    }

    /**
     * The initial 720 is always replaced by one of the three branches. Example: a 1080x2340
     * display with OpenGL ES 3.0 gives 1080; the same display without it and with 2 GB of memory
     * gives 720; a 720 side with under 1 GB gives 480.
     */
    private int getFitPreviewSize() {
        int quality = 720;
        final int minSide = Math.min(DisplaySize.getWidth(), DisplaySize.getHeight());
        final boolean gles30 = BZOpenGlUtils.detectOpenGLES30(getContext());
        final long memSize = BZCPUTool.getTotalMemory(getContext());

        if (minSide >= 1080 && gles30) {
            quality = 1080;
        } else if (minSide >= 720 && memSize >= 1f * 1024 * 1024 * 1024) {
            quality = 720;
        } else {
            quality = 480;
        }
        return quality;
    }

    /**
     * Closes the camera through the controller; it does nothing once releaseResources has cleared
     * the controller.
     */
    public void notifyFrameStart() {
        Log.d("BaseCameraView", "closeCamera");
        if (isNotNull(cameraController)) {
            cameraController.closeCamera();
        }
    }

    /**
     * Switches the camera and then reapplies the flash mode kept in camParam to the new camera.
     */
    public void syncSurfaceSize() {
        Log.d("BaseCameraView", "switchCamera");
        if (isNotNull(cameraController)) {
            cameraController.switchCamera();
            cameraController.setFlash(camParam.getFlash());
        }
    }

    public boolean isSwitchingCamera() {
        if (isNotNull(camParam)) {
            return camParam.isInSwitching();
        }
        return false;
    }

    public void startCameraPreview() {
        if (isNotNull(cameraController)) {
            cameraController.startPreview();
        }
    }

    public void stopCameraPreview() {
        if (isNotNull(cameraController)) {
            cameraController.stopPreview();
        }
    }

    public boolean isFlashAvailable() {
        return isNotNull(cameraController) && cameraController.isFlashSupport();
    }

    /**
     * Capture is allowed only with a controller, a running preview, no camera switch in progress,
     * and a state that is neither snapshot in progress nor preview stopped.
     */
    public boolean isReadyForCapture() {
        if (cameraController == null) {
            return false;
        }
        if (!previewing) {
            return false;
        }
        if (camParam.isInSwitching()) {
            return false;
        }
        return camParam.getCameraState() != CameraState.STATE_SNAPSHOT_IN_PROGRESS && camParam.getCameraState() != CameraState.STATE_PREVIEW_STOPPED;
    }

    /**
     * Changing the ratio reopens the camera through startCamera so the new clip and topOffset
     * reach the next beforeStartPreview layout pass.
     */
    public void setPreviewRatio(Point ratio, int topOffset) {
        Log.d("BaseCameraView", "setPreviewRatio " + ratio.toString());
        previewRatio = ratio;
        this.topOffset = topOffset;
        startCamera();
    }

    @Override
    public void onRenderCreated(UFRenderView view) {
        previewRenderer.bind();
        rendering = true;
    }

    @Override
    public void onRenderReleased(UFRenderView view) {
        rendering = false;
        previewRenderer.unbind();
    }

    @Override
    public void onFrameStart(UFRenderView view) {
        // In video mode the camera frame is latched into the preview texture before drawing; any
        // exception is printed so one bad frame does not break the render loop.
        try {
            if (isVideoMode()) {
                previewRenderer.updateTexImage();
            }
            final long timestamp = System.currentTimeMillis();
            getEngine().setTime(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFrameEnd(UFRenderView view) {
    }

    @Override
    public void glOnFrameSizeChanged(UFRenderView view, int width, int height) {
        Log.d("BaseCameraView", "glOnFrameSizeChanged");
        // If the preview is already running the listener is told now; otherwise the task waits for
        // onStartPreview.
        synchronized (pendingSizeLock) {
            pendingSizeTask = () -> notifyFrameSize(width, height);
            if (isPreviewing()) {
                pendingSizeTask.run();
                pendingSizeTask = null;
            }
        }
    }
    private void notifyFrameSize(int width, int height) {
        if (isNotNull(frameSizeListener)) {
            frameSizeListener.onFrameSize(width, height);
        }
    }

    @Override
    public void onRenderOutput(UFRenderView view, int textureId, int width, int height) {
        // videoRecorder is null after releaseResources, so a late output frame lands in this
        // catch.
        try {
            videoRecorder.onFrame(textureId, width, height);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureReady(SurfaceTexture surfaceTexture) {
        // The old texture loses its listener so frames from it no longer trigger onFrameAvailable.
        if (previewRenderer.getSurfaceTexture() != null) {
            previewRenderer.getSurfaceTexture().setOnFrameAvailableListener(null);
        }
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(this);
            // The texture is bound through queueEvent, and requestRender asks for a frame that
            // uses it.
            queueEvent(() -> bindPreviewTexture(surfaceTexture));
            requestRender();
        }
    }

    /**
     * The holder is detached from its current texture before taking the new one and binding it.
     */
    private void bindPreviewTexture(SurfaceTexture surfaceTexture) {
        previewRenderer.detachFromContext();
        previewRenderer.setSurfaceTexture(surfaceTexture);
        previewRenderer.bind();
    }

    /***
     * camera CameraCallback
     *
     */
    @Override
    public void onCameraOpened() {
        Log.d("BaseCameraView", "============ onCameraOpened ============");
        if (isNotNull(cameraListener)) {
            cameraListener.setMirror(true);
        }
    }

    @Override
    public void onCameraOpenFail() {
        Log.d("BaseCameraView", "============ onCameraOpenFail ============");
        if (isNotNull(cameraListener)) {
            cameraListener.setMirror(false);
        }
    }

    @Override
    public void onCameraClosed() {
        Log.d("BaseCameraView", "============ onCameraClosed ============");
    }

    /**
     * Layout must be refreshed first, because the viewport sent to the listener is the one
     * refreshPreviewLayout just computed; topOffset is added to the second and fourth values.
     */
    @Override
    public void beforeStartPreview() {
        Log.d("BaseCameraView", "============ beforeStartPreview ============");
        AppConfig.getInstance().hasFlash = isFlashAvailable();
        refreshPreviewLayout();
        if (isNotNull(cameraListener)) {
            cameraListener.setViewPort(new ViewPort(viewPort[0], topOffset, viewPort[2], viewPort[3] + topOffset));
        }
    }

    @Override
    public void onStartPreview() {
        Log.d("BaseCameraView", "============ onStartPreview ============");
        // Rendering starts before previewing is set, and the pending size task runs last, so the
        // frame size listener is called only once preview is reported ready.
        startRender();
        previewing = true;
        
        if (isNotNull(cameraListener)) {
            cameraListener.onPreviewReady();
        }
        
        synchronized (pendingSizeLock) {
            if (isNotNull(pendingSizeTask)) {
                pendingSizeTask.run();
                pendingSizeTask = null;
            }
        }
    }

    @Override
    public void onCamParamChanged(CamParam param) {}
    
    @Override
    public void onStopPreview() {
        Log.d("BaseCameraView", "============ onStopPreview ============");
        stopRender();
        previewing = false;
    }

    @Override
    public void onSwitchFinish(int mode) {
        Log.d("BaseCameraView", "============ onSwitchFinish ============");
        if (isNotNull(cameraListener)) {
            cameraListener.setMode(mode);
        }
    }

    @Override
    public void onManualFocus(PointF pointF) {
        Log.d("BaseCameraView", "============ OnManualFocus ============");
    }

    @Override
    public void onAutoFocusFinish() {
        Log.d("BaseCameraView", "============ onAutoFocusFinish ============");
    }

    @Override
    public void onPictureCaptured(byte[] bytes, int width, int height, int degrees) {
        Log.d("BaseCameraView", "============ onPictureCaptured ============");
    }
    
    /***
     * camera FrameCallback
     *
     * */
    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        detectFaces(data, width, height);
        if (isPhotoMode()) {
            pictureFrame.data = data;
            pictureFrame.size = new Point(width, height);
            pictureFrame.format = 1;
            getEngine().setInput(pictureFrame);
            requestRender();
        }

        if (isNotNull(cameraListener)) {
            int rotDevice = camParam.getRotDevice();
            cameraListener.applyFaceParam(faceParam, camParam.isFrontCamera(), isHorizontalRotation(rotDevice));
        }
    }

    /**
     * Tracking runs only while the engine has an active effect; the result is read under the lock
     * but copied into faceParam outside it.
     */
    protected void detectFaces(byte[] data, int width, int height) {
        if (getEngine().hasActiveEffect()) {
            final RTResultFace result;
            synchronized (trackerLock) {
                if (trackerReleased) {
                    return;
                }
                if (isNull(faceTracker)) {
                    // The tracker is created on demand when the field is null.
                    initFaceTracker();
                }

                faceTracker.setDetectRotate(getDetectRotate());
                faceTracker.setCameraRotate(camParam.getRotCamera());
                result = faceTracker.track(data, width, height);
            }
            // A null result leaves faceParam with its previous values, so the engine keeps the
            // last known faces.
            if (result != null) {
                faceParam.count = result.getFaceCount();
                faceParam.timestamp = System.currentTimeMillis();
                faceParam.marks106 = result.getMarks106();
                faceParam.marks66 = result.getMarks66();
                faceParam.marks3D = result.getMarks3D();
                faceParam.marksIris20 = result.getMarksIris20();
                faceParam.euler = result.getEuler();
                faceParam.faceRect = result.getFaceRect();
                faceParam.transAndScale = result.getTransAndScale();
                getEngine().setFaceParams(faceParam);
            }
        }
    }

    /**
     * Front camera: (rotCamera - rotDevice + 360) % 360, e.g. 270 and 90 give 180; back camera:
     * (rotCamera + rotDevice) % 360, e.g. 90 and 90 give 180. Without camParam it is 0.
     */
    private int getDetectRotate() {
        if (isNotNull(camParam)) {
            return camParam.isFrontCamera() ? (camParam.getRotCamera() - camParam.getRotDevice() + 360) % 360
                    : (camParam.getRotCamera() + camParam.getRotDevice()) % 360;
        } else return 0;
    }

    /***
     * SurfaceTexture.OnFrameAvailableListener
     *
     * */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only video mode uses the texture, and only once the holder has a texture id above 0; the
        // input size is the camera preview size.
        if (isVideoMode() && previewRenderer.getTextureId() > 0) {
            previewFrame.textureId = previewRenderer.getTextureId();
            previewFrame.size.set(camParam.getSizePreview().mWidth, camParam.getSizePreview().mHeight);
            getEngine().setInput(previewFrame);
            requestRender();
        }
    }

    /**
     * Order matters: the viewport feeds updateContentSize, and the transform must be set before a
     * render is requested.
     */
    private void refreshPreviewLayout() {
        updateViewPort();
        updateTransformMatrix();
        updateContentSize();
        requestRender();
    }

    private void updateViewPort() {
        viewPort = CameraSizeUtil.calcDisplayViewport(screenSize, previewRatio, topOffset);
        final RenderRect viewport = new RenderRect(viewPort);
        getEngine().setSurfaceRect(viewport.left, viewport.top, viewport.width, viewport.height);
    }

    private void updateTransformMatrix() {
        final int rotation = camParam.getRotCamera();
        final boolean flipY = !camParam.isFrontCamera();
        transform.setRotate(rotation);
        transform.setFlip(false, flipY);
        final Point size = new Point(camParam.getSizePreview().mWidth, camParam.getSizePreview().mHeight);
        final RectF cropRect = calcCropRect(size, rotation);
        // The vertical offset is measured from the other edge: y becomes 1 - height - top.
        // Example: a crop at top 0.125 with height 0.75 gives 0.125.
        transform.setCrop(cropRect.left, 1 - cropRect.height() - cropRect.top, cropRect.width(), cropRect.height());

        getEngine().setTransform(transform);
        Log.d("BaseCameraView", "transform: " + transform.toString());
    }

    /**
     * Returns a centered crop in normalized 0..1 coordinates. Example: preview 1280x720,
     * previewRatio (4, 3): screenRatio 0.75 is not below imageRatio 0.5625, so the crop is
     * 960x720; at rotation 90 the axes and crop swap to 720x960 in a 720x1280 frame, giving the
     * rect (0, 0.125, 1, 0.875).
     */
    private RectF calcCropRect(Point previewSize, int rotation) {
        final float imageRatio = previewSize.y * 1.0F / previewSize.x;
        final float screenRatio = previewRatio.y * 1.0F / previewRatio.x;
        float cropWidth, cropHeight;
        if (screenRatio < imageRatio) {
            cropWidth = previewSize.x;
            cropHeight = screenRatio * cropWidth;
        } else {
            cropHeight = previewSize.y;
            cropWidth = cropHeight / screenRatio;
        }

        float sizeX, sizeY;
        if (rotation == 90 || rotation == 270) {
            sizeX = previewSize.y;
            sizeY = previewSize.x;
            float tmp = cropHeight;
            cropHeight = cropWidth;
            cropWidth = tmp;
        } else {
            sizeX = previewSize.x;
            sizeY = previewSize.y;
        }

        float x = (sizeX - cropWidth) * 0.5F / sizeX;
        float y = (sizeY - cropHeight) * 0.5F / sizeY;
        return new RectF(x, y, x + cropWidth / sizeX, y + cropHeight / sizeY);
    }

    /**
     * The content size ends up as the viewport width and height, both rounded down to a multiple
     * of 4, e.g. 1079 becomes 1076.
     */
    private void updateContentSize() {
        final Point size = new Point(camParam.getSizePreview().mWidth, camParam.getSizePreview().mHeight);
        final Point contentSize = transform.getCropSize(size);
        contentSize.set(viewPort[2], viewPort[3]);
        contentSize.x = contentSize.x / 4 * 4;
        contentSize.y = contentSize.y / 4 * 4;
        getEngine().setSize(contentSize.x, contentSize.y);
        Log.d("BaseCameraView", "view port = " + Arrays.toString(viewPort)
                + ", preview size = " + size + ", content size = " + contentSize);
    }

    private boolean isVideoMode() {
        return sourceType == 2;
    }

    private boolean isPhotoMode() {
        return sourceType == 3;
    }

    /**
     * A new type takes effect on the next frame; requestRender asks for one at once.
     */
    public void setSrcType(int srcType) {
        sourceType = srcType;
        requestRender();
    }

    public void setFlashMode(String mode) {
        if (isNotNull(cameraController)) {
            cameraController.setFlash(Flash.fromValue(mode));
        }
    }

    public boolean isFrontCamera() {
        return camParam.isFrontCamera();
    }

    /**
     * The id is set on camParam only briefly, to learn which facing it maps to, and the old id is
     * restored, so only setFacing changes the camera.
     */
    public void setCameraId(int cameraId) {
        if (isNotNull(cameraController)
                && isNotNull(camParam)) {
            int oldId = camParam.getCameraId();
            camParam.setCameraId(cameraId);
            Facing facing = camParam.getFacing();
            camParam.setCameraId(oldId);
            cameraController.setFacing(facing);
        }
    }

    public int getCameraId() {
        return camParam.getCameraId();
    }

    public void setCameraState(CameraState state) {
        if (camParam != null) camParam.setCameraState(state);
    }

    /**
     * Without camParam it reports preview stopped, and getFlashState reports auto.
     */
    public CameraState getCameraState() {
        if (isNotNull(camParam)) {
            return camParam.getCameraState();
        }
        return CameraState.STATE_PREVIEW_STOPPED;
    }

    public String getFlashState() {
        if (isNotNull(camParam)) {
            return camParam.getFlash().getStringValue();
        }
        return Flash.AUTO.getStringValue();
    }

    public int getRotDevice() {
        if (isNotNull(camParam)) {
            return camParam.getRotDevice();
        }
        return 0;
    }

    public int getCaptureFrameOrientation() {
        return camParam.getRotDevice();
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void setTrackPrecisionType(int type) {
        if (isNotNull(faceTracker)) {
            faceTracker.setPrecisionType(type);
        }
    }

    public void setCameraControlListener(CameraListener listener) {
        cameraListener = listener;
    }

    /**
     * Recording starts only with a camera controller, a running preview and a recorder; otherwise
     * the call does nothing.
     */
    public void startRecording(String videoPath) {
        if (isNull(cameraController)) return;
        if (previewing) {
            if (isNotNull(videoRecorder)) {
                videoRecorder.startRecord(videoPath);
            }
        }
    }

    public void stopRecording() {
        if (isNotNull(videoRecorder)) {
            videoRecorder.stopRecord();
        }
    }

    /**
     * The new controller also becomes the texture processor of the recorder proxy, so recorded
     * frames use the same watermark.
     */
    public void setWaterMarkController(WatermarkController controller) {
        watermarkController = controller;
        if (isNotNull(videoRecorder)
                && isNotNull(videoRecorder.getProxy())) {
            videoRecorder.getProxy().setTextureProcessor(controller);
        }
    }

    public void setWatermark(Watermark bean) {
        if (isNotNull(watermarkController)) {
            watermarkController.setWatermark(bean);
        }
    }

    public void setMaxRecordDuration(int maxDuration) {
        if (isNotNull(videoRecorder)
                && isNotNull(videoRecorder.getProxy())) {
            videoRecorder.getProxy().setMaxDuration(maxDuration);
        }
    }

    public long getMaxDuration() {
        if (isNotNull(videoRecorder)
                && isNotNull(videoRecorder.getProxy())) {
            return videoRecorder.getProxy().getMaxDuration();
        }
        return 0;
    }

    public boolean isRendering() {
        return rendering;
    }

    public interface FrameSizeListener {
        void onFrameSize(int width, int height);
    }

    public void setFrameSizeCallback(FrameSizeListener callback) {
        frameSizeListener = callback;
    }

    protected static boolean isNotNull(Object o) {
        return o != null;
    }

    protected static boolean isNull(Object o) {
        return o == null;
    }

    /**
     * True for device rotations 0 and 180 only.
     */
    private static boolean isHorizontalRotation(int rot) {
        return rot == 0 || rot == 180;
    }
}
