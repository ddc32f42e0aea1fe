/*
 * Declares the calls that drive a renderer: its lifecycle, the source data and how it is
 * transformed, display settings, face and hair tracking input, and a registry of effect
 * parameters. Effects are created with addEffect, which returns a native id. getEffect, putEffect
 * and updateEffect find entries by that id. RenderEngineFactory returns the RenderEngineImpl
 * implementation.
 */
package com.cydelor.render.effect;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.cydelor.render.RenderRect;
import com.cydelor.render.input.RenderInput;
import com.cydelor.render.param.ParamAffineTransform;
import com.cydelor.render.param.ParamBase;
import com.cydelor.render.param.ParamExtra;
import com.cydelor.render.param.ParamFace;
import com.cydelor.render.param.ParamHair;
import com.cydelor.render.provider.IProviderCallback;
import com.cydelor.render.provider.IResProvider;
import com.cydelor.render.sticker.IStickerLifecycle;
import com.cydelor.render.tool.ToolIds;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 渲染引擎接口
 *
 * @see RenderEngineImpl
 * @see RenderEngineFactory
 */
public interface RenderEngine {
    void start();

    void setInput(RenderInput input);

    void setTransform(ParamAffineTransform transform);

    void setQuality(int quality);

    void setSize(Point size);

    void setSize(int w, int h);

    void setClipRect(RenderRect rect);

    void setFaceParams(ParamFace params);

    void setHairParams(ParamHair params);

    void setSurfaceRect(int x, int y, int width, int height);

    void setEffectId(int level);

    void setOrientation(int degree);

    void setOptionEnabled(int viewId, boolean enabled);

    /** The colour the screen shows around the rendered frame. */
    void setBackgroundColor(int color);

    /** How the frame is fitted to the screen. */
    void setScaleType(int scaleType);

    /**
     * RenderEngineImpl returns its live map, not a copy, so changes made through it act on the
     * engine directly.
     */
    ConcurrentHashMap<ToolIds.ToolId, ParamBase> getEffectMap();

    /**
     * Returns the native id the per-effect methods take. RenderEngineImpl returns 0 without
     * creating anything when toolId is zero or less.
     */
    int addEffect(int toolId, int priority);

    void flushCache();

    void setPaused(boolean paused);

    void setExtraParam(ParamExtra params);

    void setTime(long time);

    /**
     * In RenderEngineImpl this sends every stored parameter object to the effect processor.
     * updateEffect does the same for one id.
     */
    void persistEffects();

    void setProviderCallback(IProviderCallback callback);

    void setResProvider(IResProvider listener);

    void setStickerLifecycle(int stickerId, IStickerLifecycle lifecycle);

    int[][] getLandmarks(int groupId);

    void pause();

    void reset();

    void stop();

    void releaseEffects();

    <T extends ParamBase> T getEffect(int stickerId);

    void setMute(boolean mute);

    void updateEffect(int effectId);

    void putEffect(int nativeId, ParamBase params);

    boolean hasActiveEffect();

    RenderRect getClipRect();

    Bitmap getBitmap();

    Point getSize();

    Point getFrameSize();

    int getTextureId();
}
