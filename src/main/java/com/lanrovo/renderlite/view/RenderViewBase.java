/*
 * Abstract FrameLayout that owns one render surface and exposes its engine controls: tracking
 * input, parameters, effects, lifecycle, callbacks and frame capture. Most public methods forward
 * straight to the surface, so createEngine must assign surface before anything else runs. initView
 * calls it during construction, then registers the surface-created hook and adds the surface as
 * the bottom child filling the layout. Subclasses supply the engine and compute renderArea, the
 * part of the view the rendered content covers.
 */
package com.lanrovo.renderlite.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lanrovo.renderlite.callback.IntPairCallback;
import com.lanrovo.renderlite.callback.IntTripleCallback;
import com.lanrovo.renderlite.callback.SaveCompleteListener;
import com.lanrovo.renderlite.constant.LogLevel;
import com.lanrovo.renderlite.constant.SrcType;
import com.lanrovo.renderlite.effect.RenderEngine;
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

/**
 * the render view base, used by {@link CamRenderView} and {@link EditRenderView}
 *
 * @param <Surface> the hosted render surface
 */
public abstract class RenderViewBase<Surface extends BaseRenderView> extends FrameLayout {
    /**
     * Created by the subclass in createEngine during construction; every forwarding method assumes
     * it is non-null.
     */
    protected Surface surface;
    /**
     * Starts empty and is filled only by a subclass's updateRenderArea; getRenderArea returns this
     * same object, not a copy.
     */
    protected RectF renderArea = new RectF();
    protected Context context;
    /**
     * Read each time the surface reports creation; when it is null, nothing is notified.
     */
    protected RenderPreparedCallback renderPreparedCallback;
    /**
     * Its type() value becomes the render mode passed to createEngine.
     */
    protected SrcType srcType;

    public RenderViewBase(Context context, AttributeSet attrs, SrcType srcType) {
        super(context, attrs);
        this.context = context;
        this.srcType = srcType;
        initView();
    }

    public RenderViewBase(Context context, SrcType renderMode) {
        super(context);
        this.context = context;
        this.srcType = renderMode;
        initView();
    }

    /**
     * Runs from the base constructor, before subclass field initializers and constructor bodies
     * have run, so createEngine must not rely on subclass state.
     */
    protected void initView() {
        createEngine(srcType.type());
        surface.setSurfaceCreatedCallback(new BaseRenderView.SurfaceCreatedCallback() {
            @Override
            public void onSurfaceCreated() {
                // Posting runs the prepared callback on this view's UI thread, whatever thread the
                // surface signals from.
                post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("RenderViewBase", "onSurfaceCreated");
                        if (renderPreparedCallback != null) {
                            renderPreparedCallback.onRenderPrepared();
                        }
                    }
                });
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Index 0 keeps the surface beneath any children added later.
        addView(surface, 0, params);
    }

    public RectF getRenderArea() {
        return renderArea;
    }

    public RenderEngine getEngine() {
        return surface.getRenderEngine();
    }

    public void setRenderBgColor(int color) {
        surface.setRenderBgColor(color);
    }

    public void setRenderMode(int renderMode) {
        surface.setRenderMode(renderMode);
    }

    public void setContentSize(int w, int h) {
        surface.setContentSize(w, h);
    }

    public void setFaceInfo(ParamFace faceInfo) {
        surface.setFaceInfo(faceInfo);
    }

    public void setHairTrackInfo(ParamHair hairInfo) {
        surface.setHairTrackInfo(hairInfo);
    }

    public void setHandInfo(ParamCtrl handInfo) {
        surface.setHandInfo(handInfo);
    }

    public void setNormalizedFaceInfo(ParamNormalizedFace faceInfo) {
        surface.setNormalizedFaceInfo(faceInfo);
    }

    public int[] queryInts(int... params) {
        return surface.getParamValues(params);
    }

    /**
     * Ids of zero or below return 0, not defVal, without asking the surface.
     */
    public int queryInt(int value, int defVal) {
        if (value <= 0) {
            return 0;
        }
        return surface.getParamValue(value, defVal);
    }

    public <T extends ParamBase> T getParam(int paramId) {
        return surface.getParamById(paramId);
    }

    public void setParamById(int paramId, ParamBase paramVal) {
        surface.setParamById(paramId, paramVal);
        // Queues a redraw so the new value shows without waiting for other input.
        refreshRender();
    }

    /**
     * effect priority
     *
     * @param id       effect id
     * @param priority priority
     */
    public void setEffectPriority(int id, int priority) {
        surface.setEffectPriority(id, priority);
    }

    public void release() {
        surface.releaseEngine();
    }

    /**
     * effect visible
     *
     * @param id effect id
     */
    public void setEffectVisible(int id) {
        surface.setRenderLayer(id);
    }

    /**
     * set effect array
     *
     * @param effectType effect type
     * @param set        set or remove
     */
    public void setToolStep(int effectType, boolean set) {
        surface.setToolStep(effectType, set);
    }

    public void setMaskAlpha(int toolType, float alpha) {
        surface.setMaskAlpha(toolType, alpha);
    }

    /**
     * Only forwards the index to setCurrentEffect; no separate removal happens here.
     */
    public void removeEffect(int index) {
        surface.setCurrentEffect(index);
    }

    /** set render enabled currently */
    public void setRenderEnabled(boolean enable) {
        surface.setPreviewEnabled(enable);
    }

    public void setSaveMirror(boolean mirror) {
        surface.setSaveMirror(mirror);
    }

    /**
     * refresh render
     */
    public void refreshRender() {
        // Issued through queueEvent rather than directly, so the request runs from the surface's
        // GL event queue.
        surface.queueEvent(new Runnable() {
            @Override
            public void run() {
                surface.requestRender();
            }
        });
    }

    /**
     * Runs the task on the surface's render thread.
     */
    public void runOnRenderThread(Runnable task) {
        surface.queueEvent(task);
    }

    /** set log level */
    public void setLogLevel(LogLevel level) {
        surface.setLogLevel(level.level);
    }

    /** set debug mode */
    public void setDebugMode(boolean debug) {
        surface.setDebugMode(debug);
    }

    /** set video overlay provider */
    public void setVideoOverlayProvider(int id, VideoDecodeProvider provider) {
        surface.setVideoOverlayProvider(id, provider);
    }

    /**
     * start, pause and stop map to the surface's onResume, onPause and onDestroy. For UFRenderView
     * surfaces, pause also releases GL resources and stop destroys the engine.
     */
    public void start() {
        surface.onResume();
    }

    public void pause() {
        surface.onPause();
    }

    public void stop() {
        surface.onDestroy();
    }

    public void setOnTextureUpdateListener(final IntTripleCallback listener) {
        surface.setOnTextureUpdateListener(listener);
    }

    public void setFrameSizeCallback(final IntPairCallback frameSizeCallback) {
        surface.setFrameSizeCallback(frameSizeCallback);
    }

    public void setRenderPreparedCallback(RenderPreparedCallback renderPreparedCallback) {
        this.renderPreparedCallback = renderPreparedCallback;
    }

    /**
     * save render bitmap to ref bitmap
     *
     * @param refBmp   ref bitmap
     * @param listener save complete listener
     */
    public void loadBitmap(final Bitmap refBmp, final SaveCompleteListener listener) {
        surface.saveFrameToBitmap(refBmp, listener);
    }

    public StickerStateManager getStickerStateManager() {
        return surface.getStickerStateManager();
    }

    public GroupSceneStateManager getGroupSceneStateManager() {
        return surface.getGroupSceneStateManager();
    }

    public OverlayManager getVideoOverlayStateManager() {
        return surface.getVideoOverlayStateManager();
    }


    /**
     * Subclasses set renderArea from the view size and the content size.
     */
    protected abstract void updateRenderArea();

    /**
     * Must assign surface; initView calls it once with srcType.type().
     */
    public abstract void createEngine(int renderMode);

    /**
     * Notified on the UI thread after the surface is created.
     */
    public interface RenderPreparedCallback {
        void onRenderPrepared();
    }
}
