package com.lanrovo.renderlite.effect;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.lanrovo.renderlite.constant.ScaleType;
import com.lanrovo.renderlite.frame.Element;
import com.lanrovo.renderlite.groupScene.GroupSceneStateManager;
import com.lanrovo.renderlite.overlay.OverlayManager;
import com.cydelor.render.overlay.VideoDecodeProvider;
import com.lanrovo.renderlite.param.ParamBase;
import com.lanrovo.renderlite.param.ParamCtrl;
import com.lanrovo.renderlite.param.ParamFace;
import com.lanrovo.renderlite.param.ParamHair;
import com.lanrovo.renderlite.param.ParamNormalizedFace;
import com.lanrovo.renderlite.sticker.StickerStateManager;

/**
 * The render engine.
 */
public interface RenderEngine {
    /**
     * Set type for engine input.
     *
     * @param type
     */
    void setSrcType(int type);

    /**
     * Get type for engine input.
     */
    int getSrcType();

    /**
     * Set crop-mode for render.
     *
     * @param type
     */
    void setScaleType(ScaleType type);

    /**
     * Init OPENGL in render-thread.
     */
    void glInit();

    /**
     * Uninit OPENGL in render-thread.
     */
    void glUninit();

    /**
     * Destroy the render engine.
     */
    void destroyEngine();

    /**
     * Set input frame.
     *
     * @param frame
     */
    void setInputFrame(Element frame);

    /**
     * Set Camera Video-Size.
     *
     * @param width
     * @param height
     */
    void setCameraSize(int width, int height);

    /**
     * Set Camera params.
     *
     * @param id
     * @param value
     */
    void setCameraParam(int id, boolean value);

    /**
     * Set content size.
     *
     * @param width
     * @param height
     */
    void setContentSize(int width, int height);

    /**
     * Set input timestamp for video.
     *
     * @param time
     */
    void setFrameTime(long time);

    /**
     * Get content size.
     */
    Point getContentSize();

    /**
     * Set caching disabled.
     *
     * @param disabled
     */
    void setCacheDisabled(boolean disabled);

    /**
     * Read pixels for capture. please call it in render-thread.
     *
     * @param dst
     */
    void readPixels(Bitmap dst);

    /**
     * Set mirror for captured pixels.
     *
     * @param isHorizontal
     */
    void setCaptureFlipX(boolean isHorizontal);

    /**
     * Get process size.
     */
    Point getProcSize();

    /**
     * Process face detection data.
     *
     * @param param
     */
    void processFace(ParamFace param);

    /**
     * Process parsing hair data.
     *
     * @param param
     */
    void processHair(ParamHair param);

    /**
     * Process normalized face data.
     *
     * @param param
     */
    void setNormalizedFace(ParamNormalizedFace param);

    /**
     * Process hand detect data.
     *
     * @param param
     */
    void processHand(ParamCtrl param);

    /**
     * Set the log-level for engine and handles.
     *
     * @param level
     */
    void setLogLevel(int level);

    /**
     * Set the bypass flag.
     *
     * @param bypassed
     */
    void setBypassed(boolean bypassed);

    /**
     * Set compared with input.
     *
     * @param compared
     */
    void compareSrc(boolean compared);

    /**
     * Set the background-color.
     *
     * @param bgColor
     */
    void setScreenBgColor(int bgColor);

    /**
     * Set the region of interest of content
     *
     * @param x      the x of roi
     * @param y      the y of roi
     * @param width  the width of roi
     * @param height the height of roi
     */
    void setSurfaceROI(int x, int y, int width, int height);

    /**
     * Render to screen.
     */
    void glDrawToScreen();

    /**
     * Crop clipped-texture size.
     *
     * @param clipROI the ROI of clip
     */
    void setClipROI(int[] clipROI);

    /**
     * Set the video provider by id.
     *
     * @param id       the identifier of effect
     * @param provider the video-provider
     */
    void setVideoOverlayProvider(int id, VideoDecodeProvider provider);

    /**
     * Get the sticker manager.
     */
    StickerStateManager getStickerManager();

    /**
     * Get groupSceneManager.
     */
    GroupSceneStateManager getGroupSceneManager();

    /**
     * Get the overlay manager.
     */
    OverlayManager getOverlayManager();

    /**
     * Get the param-object by its tool-id.
     *
     * @param id the tool-id
     */
    <T extends ParamBase> T getEffect(int id);

    /**
     * Set the param-object for this tool.
     *
     * @param id     the tool-id to set.
     * @param effect the param-object to set.
     */
    void setEffect(int id, ParamBase effect);

    /**
     * Update the param of an effect.
     *
     * @param id the identifier of effect
     */
    void updateEffectParam(int id);

    /**
     * Release the effects.
     */
    void releaseEffects();

    /**
     * The effect is ready for process.
     *
     * @param id
     */
    boolean isEffectReady(int id);

    /**
     * Create list of tools with ids.
     *
     * @param segTools the ids of the tools to create
     * @return the id array of created tools.
     */
    int[] createTools(int... segTools);

    /**
     * Add the effect-id with priority.
     *
     * @param id       the tool-id
     * @param priority priority for tool, the smaller is applied first.
     * @return the id of the created tool, or 0 if the tool-id is not positive.
     */
    int addEffect(int id, int priority);

    /**
     * Set the effect-order.
     *
     * @param id       the identifier of effect
     * @param priority priority for tool, the smaller is applied first.
     */
    void setEffectOrder(int id, int priority);

    /**
     * Set runtime step for the tool.
     *
     * @param id
     * @param isCompared
     */
    void setToolStep(int id, boolean isCompared);

    /**
     * Set mask alpha for the tool.
     *
     * @param id
     * @param value
     */
    void setMaskAlpha(int id, float value);

    /**
     * Ensure the tool to init.
     *
     * @param id
     */
    void ensureEffect(int id);

    /**
     * Update the params of all effects.
     */
    void updateEffectParams();

    /**
     * Pause the sticker and group-scene managers.
     */
    void onPause();

    /**
     * Destroy the sticker and group-scene managers.
     */
    void onDestroy();

    /**
     * Apply all effect params and render the frame.
     */
    void renderFrame();

    /**
     * Get the processing texture id, available after {@link #renderFrame()}.
     */
    int getProcTextureId();
}
