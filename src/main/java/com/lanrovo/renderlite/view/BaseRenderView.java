/*
 * Wraps a `RenderEngine` created by type in a GL view and exposes its settings to callers. Most
 * setters forward straight to the engine on the caller's thread. Tool step, mask alpha and effect
 * index are queued with `queueEvent`, so they reach the engine on the GL thread followed by a
 * redraw request. Listener fields are copied to a local before the null check and call.
 * `saveFrameToBitmap` blocks its caller on `frameLock` while the surface is not ready, queues a
 * pixel read on the GL thread, then posts the completion callback back to the view's thread.
 */
package com.lanrovo.renderlite.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanrovo.renderlite.callback.IntPairCallback;
import com.lanrovo.renderlite.callback.IntTripleCallback;
import com.lanrovo.renderlite.callback.SaveCompleteListener;
import com.lanrovo.renderlite.constant.ScaleType;
import com.lanrovo.renderlite.effect.RenderEngine;
import com.lanrovo.renderlite.effect.RenderEngineFactory;
import com.lanrovo.renderlite.groupScene.GroupSceneStateManager;
import com.lanrovo.renderlite.overlay.OverlayManager;
import com.cydelor.render.overlay.VideoDecodeProvider;
import com.lanrovo.renderlite.param.ParamBase;
import com.lanrovo.renderlite.param.ParamCtrl;
import com.lanrovo.renderlite.param.ParamFace;
import com.lanrovo.renderlite.param.ParamHair;
import com.lanrovo.renderlite.param.ParamNormalizedFace;
import com.lanrovo.renderlite.sticker.StickerStateManager;
import com.cydelor.common.utils.Logger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

abstract class BaseRenderView extends GLRenderView {

    public interface SurfaceCreatedCallback {
        void onSurfaceCreated();
    }

    /**
     * Created once in the constructor and shared by every forwarding method here and by
     * subclasses.
     */
    protected final RenderEngine renderEngine;

    protected boolean isDirty = false;

    protected int renderBgColor = 0x00000000;

    /**
     * Volatile because it is written on the GL thread in `onSurfaceCreated` and read on the thread
     * calling `saveFrameToBitmap`.
     */
    protected volatile boolean surfaceReady = false;

    protected IntPairCallback frameSizeListener;

    protected IntTripleCallback textureUpdateListener;

    protected SurfaceCreatedCallback surfaceCreatedCallback;

    protected int viewWidth;

    protected int viewHeight;

    /**
     * Monitor that `saveFrameToBitmap` waits on until the surface is ready.
     */
    protected final Object frameLock = new Object();

    /**
     * `createEngine` runs inside this constructor, so an override in a subclass runs before that
     * subclass's own field initializers.
     */
    public BaseRenderView(Context context, int type) {
        super(context);
        renderEngine = createEngine(type);
    }

    protected RenderEngine createEngine(int type) {
        return RenderEngineFactory.create(getContext(), type);
    }

    public RenderEngine getRenderEngine() {
        return renderEngine;
    }

    public void setRenderBgColor(int color) {
        renderBgColor = color;
    }

    public void setRenderScaleType(ScaleType scaleType) {
        renderEngine.setScaleType(scaleType);
    }

    public void setContentSize(int width, int height) {
        renderEngine.setContentSize(width, height);
    }

    public void setFrameTime(long timeStamps) {
        renderEngine.setFrameTime(timeStamps);
    }

    public void setFaceInfo(ParamFace paramFace) {
        renderEngine.processFace(paramFace);
    }

    public void setHairTrackInfo(ParamHair hairTrack) {
        renderEngine.processHair(hairTrack);
    }

    public void setHandInfo(ParamCtrl handInfo) {
        renderEngine.processHand(handInfo);
    }

    public void setNormalizedFaceInfo(ParamNormalizedFace kp) {
        renderEngine.setNormalizedFace(kp);
    }

    public void setToolStep(int type, boolean flag) {
        // Queued so that the engine call and the following `requestRender` run on the GL thread,
        // in that order.
        queueEvent(() -> applyToolStep(type, flag));
    }

    private void applyToolStep(int type, boolean flag) {
        renderEngine.setToolStep(type, flag);
        requestRender();
    }

    public void setMaskAlpha(int type, float alpha) {
        queueEvent(() -> applyMaskAlpha(type, alpha));
    }

    private void applyMaskAlpha(int type, float alpha) {
        renderEngine.setMaskAlpha(type, alpha);
        requestRender();
    }

    public void setCurrentEffect(int effectIndex) {
        queueEvent(() -> applyEffectIndex(effectIndex));
    }

    private void applyEffectIndex(int effectIndex) {
        renderEngine.ensureEffect(effectIndex);
        requestRender();
    }

    public void setPreviewEnabled(boolean enable) {
        // `compareSrc` runs on the caller's thread; only the redraw request is queued to the GL
        // thread.
        renderEngine.compareSrc(enable);
        queueEvent(()->requestRenderFrame());
    }

    private void requestRenderFrame() {
        requestRender();
    }

    public void setSaveMirror(boolean flip) {
        renderEngine.setCaptureFlipX(flip);
    }

    public void setDebugMode(boolean flag) {
        renderEngine.setBypassed(flag);
    }

    public void setLogLevel(int level) {
        renderEngine.setLogLevel(level);
    }

    public void setVideoOverlayProvider(int type, VideoDecodeProvider provider) {
        renderEngine.setVideoOverlayProvider(type, provider);
    }

    public int[] getParamValues(int... types) {
        return renderEngine.createTools(types);
    }

    public int getParamValue(int type, int index) {
        // Any type of 0 or below returns 0 without touching the engine.
        if (type <= 0) {
            return 0;
        }
        return renderEngine.addEffect(type, index);
    }

    public <T extends ParamBase> T getParamById(int type) {
        return renderEngine.getEffect(type);
    }

    public void setParamById(int type, ParamBase paramBase) {
        // Unlike the queued setters, this calls the engine on the caller's thread, then asks for a
        // redraw.
        renderEngine.setEffect(type, paramBase);
        requestRender();
    }

    public void setEffectPriority(int typeA, int typeB) {
        renderEngine.setEffectOrder(typeA, typeB);
    }

    /**
     * Forwards to `updateEffectParams`. The engine itself is torn down only by `onDestroy`.
     */
    public void releaseEngine() {
        renderEngine.updateEffectParams();
    }

    public void setRenderLayer(int index) {
        renderEngine.updateEffectParam(index);
    }

    public StickerStateManager getStickerStateManager() {
        return renderEngine.getStickerManager();
    }

    public GroupSceneStateManager getGroupSceneStateManager() {
        return renderEngine.getGroupSceneManager();
    }

    public OverlayManager getVideoOverlayStateManager() {
        return renderEngine.getOverlayManager();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread. Marks the surface usable for `saveFrameToBitmap`.
        surfaceReady = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Stores the surface size for subclasses to read.
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        renderEngine.onDestroy();
    }

    protected void notifyTextureUpdated(int width, int height, int id) {
        // Reads the field once, so a setter clearing it between the check and the call cannot
        // cause a null dereference. `notifyFrameSize` follows the same pattern.
        IntTripleCallback listener = textureUpdateListener;
        if (listener != null) {
            listener.onChanged(width, height, id);
        }
    }

    public void setOnTextureUpdateListener(IntTripleCallback callback) {
        textureUpdateListener = callback;
    }

    protected void notifyFrameSize(int width, int height) {
        IntPairCallback listener = frameSizeListener;
        if (listener != null) {
            listener.onChanged(width, height);
        }
    }

    public void setFrameSizeCallback(IntPairCallback callback) {
        frameSizeListener = callback;
    }

    public void setSurfaceCreatedCallback(SurfaceCreatedCallback callback) {
        surfaceCreatedCallback = callback;
    }

    /**
     * Blocks the calling thread while the surface is not ready, so it should not be called from
     * the GL thread. On interrupt it restores the thread's interrupt flag and still queues the
     * read.
     */
    public void saveFrameToBitmap(final Bitmap bitmap, final SaveCompleteListener callback) {

        synchronized (frameLock) {
            if (!surfaceReady) {
                try {
                    frameLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }

        queueEvent(() -> readPixelsToBitmap(bitmap, callback));
    }

    /**
     * Runs on the GL thread and fills the given bitmap from the engine. The callback is posted
     * back through the view, and it is always called with true.
     */
    private void readPixelsToBitmap(Bitmap bitmap, SaveCompleteListener callback) {
        Logger.d("UFRenderSurface", " NativePlayer:gl_ReadPixelsToBitmap");
        renderEngine.readPixels(bitmap);
        if (callback != null) {
            post(() -> notifySaveComplete(callback));
        }
    }

    private static void notifySaveComplete(SaveCompleteListener callback) {
        callback.onSaveComplete(true);
    }

}
