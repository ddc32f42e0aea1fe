/*
 * Base FrameLayout for render views. A subclass supplies the render surface through
 * createRenderSurface, and this class adds it as a full-size child and forwards nearly every call
 * to it. Construction stores the context and source type. initRenderView then creates the surface
 * and hooks its creation event, so renderPreparedCallback fires on the UI thread. Parameters,
 * face, hair and hand data, effects and listeners pass straight to the surface. refreshRender and
 * queueEvent hand work to the surface's event queue, and subclasses keep renderArea current
 * through updateRenderArea.
 */
package com.cydelor.render.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.render.callback.FrameSizeCallback;
import com.cydelor.render.callback.RenderResultCallback;
import com.cydelor.render.callback.TextureUpdateCallback;
import com.cydelor.render.constant.LogLevel;
import com.cydelor.render.constant.SrcType;
import com.cydelor.render.engine.RenderEngine;
import com.cydelor.render.groupScene.GroupSceneStateManager;
import com.cydelor.render.overlay.VideoDecodeProvider;
import com.cydelor.render.param.ParamBase;
import com.cydelor.render.param.ParamEffect;
import com.cydelor.render.param.ParamFace;
import com.cydelor.render.param.ParamHair;
import com.cydelor.render.param.ParamHand;
import com.cydelor.render.param.ParamNormalizedFace;
import com.cydelor.render.sticker.StickerStateManager;

/**
 * 渲染管理ViewGroup
 *
 */
public abstract class RenderViewBase<Surface extends BaseRenderView> extends FrameLayout {
    /**
     * Starts as an empty rectangle; subclasses update or replace it in updateRenderArea, and
     * getRenderArea returns this same instance.
     */
    protected RectF renderArea = new RectF();

    /**
     * Assigned by the subclass in createRenderSurface during construction; every forwarding method
     * assumes it is non-null.
     */
    protected Surface surfaceView;

    protected RenderPreparedCallback renderPreparedCallback;

    protected Context context;

    protected SrcType srcType;

    /**
     * Both constructors run initRenderView, so the surface exists as soon as any constructor
     * returns.
     */
    public RenderViewBase(Context context, SrcType srcType) {
        super(context);
        this.context = context;
        this.srcType = srcType;
        initRenderView();
    }

    public RenderViewBase(Context context, AttributeSet attrs, SrcType srcType) {
        super(context, attrs);
        this.context = context;
        this.srcType = srcType;
        initRenderView();
    }


    public void release() {
        surfaceView.release();
    }

    protected abstract void updateRenderArea();

    protected void initRenderView() {
        // Must come first, because the calls below use surfaceView, which the subclass sets here.
        // Since this runs from the constructor, subclass fields are not yet initialized.
        createRenderSurface(srcType.type());

        surfaceView.setSurfaceCreatedCallback(new BaseRenderView.SurfaceCreatedCallback() {
            @Override
            public void onSurfaceCreated() {
                // Posting moves the callback onto the UI thread. The field is read only when the
                // runnable runs, so a callback set in the meantime is still used, and with none
                // set nothing happens.
                post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d("RenderViewBase", "onSurfaceCreated");
                        if (renderPreparedCallback != null) {
                            renderPreparedCallback.onRenderPrepared();
                        }
                    }
                });
            }
        });

        // -1 is MATCH_PARENT for both sides, and index 0 places the surface beneath any other
        // child.
        LayoutParams lp = new LayoutParams(-1, -1);
        addView(surfaceView, 0, lp);
    }

    public void startRender(){
        surfaceView.startRender();
    }

    /**
     * 获取当前帧的渲染ID
     *
     * @param id 渲染队列id，不大于0时返回0
     * @param idx
     */
    public int getTextureId(int id, int idx){
        if (id <= 0){
            return 0;
        }
        return surfaceView.getTextureId(id, idx);
    }


    public void pauseRender() {
        surfaceView.pauseRender();
    }

    public void setEffectEnabled(int effectId, boolean enable) {
        surfaceView.setEffectEnabled(effectId, enable);
    }


    public void setBitmapWithCallback(Bitmap bitmap, final RenderResultCallback callback){
        surfaceView.setBitmapWithCallback(bitmap, callback);
    }

    public void setParamWithCallback(ParamEffect paramEffect, final RenderResultCallback callback){
        surfaceView.setParamWithCallback(paramEffect, callback);
    }

    /**
     * 将绘制GL线程的事件添加到队列中
     */
    public void queueEvent(final Runnable task) {
        surfaceView.queueEvent(task);
    }

    public int[] getIntValues(int... keys) {
        return surfaceView.getIntValues(keys);
    }

    public abstract void createRenderSurface(int type);

    public ParamNormalizedFace getNormalizedFaceInfo(int numberFace) {
        return surfaceView.getNormalizedFaceInfo(numberFace);
    }



    public void refreshRender(){
        // drawFrame runs as an event queued on the surface, not on the caller's thread.
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                surfaceView.drawFrame();
            }
        });
    }


    public void setDrawEnabled(boolean enabled) {
        surfaceView.setDrawEnabled(enabled);
    }

    /**
     * 获取参数
     */
    public <T extends ParamBase> T getParamById(int type){
        return surfaceView.getParamById(type);
    }

    public void removeParamById(int type){
        surfaceView.removeParamById(type);
    }


    /**
     * The engine and the managers below come from the surface, so they belong to whichever surface
     * the subclass created.
     */
    public RenderEngine getEngine(){
        return surfaceView.getRenderEngine();
    }

    public GroupSceneStateManager getGroupSceneStateManager(){
        return surfaceView.getGroupSceneStateManager();
    }

    /**
     * 渲染区域
     */
    public RectF getRenderArea() {
        // Returns the live field, not a copy; a subclass that assigns a new RectF, as
        // EditRenderView does, leaves references returned earlier stale.
        return renderArea;
    }


    public StickerStateManager getStickerStateManager(){
       return surfaceView.getStickerStateManager();
    }

    public com.cydelor.render.overlay.VideoOverlayStateManager getVideoOverlayStateManager(){
        return surfaceView.getVideoOverlayStateManager();
    }

    /**
     * 设置当前缩放值
     */
    public void setScaleMode(int mode) {
        surfaceView.setScaleMode(mode);
    }


    public void resetRender() {
        surfaceView.resetRender();
    }

    /**
     * 设置 Render 尺寸
     */
    public void setContentSize(int w, int h) {
        surfaceView.setContentSize(w, h);
    }

    public void setDebugMode(boolean debug) {
        surfaceView.setDebugMode(debug);
    }

    /**
     * 设置effect 堆栈优先级（影响效果的叠加效果）
     *
     * @param layId effect 渲染id
     * @param priority 优先级
     */
    public void setEffectPriority(int layId, int priority) {
        surfaceView.setEffectPriority(layId, priority);
    }

    public void setFaceInfo(final ParamFace param) {
        surfaceView.setFaceInfo(param);
    }

    /**
     * 帧尺寸改变时，回调目标渲染尺寸
     */
    public void setFrameSizeCallback(FrameSizeCallback callback){
        surfaceView.setFrameSizeCallback(callback);
    }


    /**
     * 发型
     */
    public void setHairTrackInfo(final ParamHair param){
        surfaceView.setHairTrackInfo(param);
    }


    /**
     * 手势库
     */
    public void setHandInfo(final ParamHand param){
        surfaceView.setHandInfo(param);
    }


    /**
     * 设置Log输出等级
     */
    public void setLogLevel(LogLevel level) {
        // Only the level's int value reaches the surface.
        surfaceView.setLogLevel(level.level);
    }


    public void setMaskAlpha(int type, float alpha){
        surfaceView.setMaskAlpha(type, alpha);
    }


    /**
     * 设置归一化的 faceInfo 数据。
     */
    public void setNormalizedFaceInfo(ParamNormalizedFace param) {
        surfaceView.setNormalizedFaceInfo(param);
    }

    public void setOnTextureUpdateListener(final TextureUpdateCallback callback){
        surfaceView.setOnTextureUpdateListener(callback);
    }


    /**
     * @param type type 同 ParamType
     * @param param 渲染参数 ParamBase
     */
    public void setParamById(int type, ParamBase param) {
        // Setting a parameter also queues a redraw through refreshRender, so the change shows
        // without a separate call.
        surfaceView.setParamById(type, param);
        refreshRender();
    }

    public void setRenderBgColor(int color) {
        surfaceView.setRenderBgColor(color);
    }


    /**
     * 上下/镜像翻转
     */
    public void setRenderMode(final int mode) {
        surfaceView.setRenderMode(mode);
    }

    /**
     * 设置渲染initialize完成回调
     *
     */
    public void setRenderPreparedCallback(RenderPreparedCallback renderPreparedCallback) {
        this.renderPreparedCallback = renderPreparedCallback;
    }

    /**
     * 设置保存镜像
     */
    public void setSaveMirror(boolean saveMirror) {
        surfaceView.setSaveMirror(saveMirror);
    }

    /**
     * 设置toolStep
     */
    public void setToolStep(int toolStep, boolean enable) {
        surfaceView.setToolStep(toolStep, enable);
    }

    public void setVideoOverlayProvider(int type, VideoDecodeProvider provider){
        surfaceView.setVideoOverlayProvider(type, provider);
    }


    /**
     * Implemented by callers to learn, on the UI thread, that the surface has been created.
     */
    public interface RenderPreparedCallback {
        void onRenderPrepared();
    }
}
