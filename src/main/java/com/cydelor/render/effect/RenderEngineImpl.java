/*
 * Implements RenderEngine by forwarding most calls to a single LurkerPlayer, built in the
 * constructor together with an EffectProcessor that shares it. Beyond the player, the engine holds
 * the output size, the clip rectangle and the last frame size, and the getters hand back those
 * same objects. It also keeps a concurrent map from ToolId keys to parameter objects. addEffect
 * creates a player view, builds the key and a parameter object from ParamFactory, and stores both.
 * Later calls find the key again by native id, and updateEffect or persistEffects pass the
 * parameters to the processor.
 */
package com.cydelor.render.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.cydelor.common.utils.Logger;
import com.cydelor.lurker.player.LurkerPlayer;
import com.cydelor.render.RenderRect;
import com.cydelor.render.input.RenderInput;
import com.cydelor.render.param.ParamAffineTransform;
import com.cydelor.render.param.ParamBase;
import com.cydelor.render.param.ParamExtra;
import com.cydelor.render.param.ParamFace;
import com.cydelor.render.param.ParamFactory;
import com.cydelor.render.param.ParamHair;
import com.cydelor.render.provider.IProviderCallback;
import com.cydelor.render.provider.IResProvider;
import com.cydelor.render.sticker.IStickerLifecycle;
import com.cydelor.render.tool.ToolIds;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 基于 LurkerPlayer 的 RenderEngine 实现
 */
class RenderEngineImpl implements RenderEngine {
    /**
     * Holds the application context rather than the one passed in, so the engine does not keep a
     * shorter-lived context such as an Activity alive.
     */
    private final Context context;
    private final LurkerPlayer player;
    private final EffectProcessor processor;

    /**
     * Keys are ToolId objects, not native ids, so every lookup by native id goes through
     * findEffectKey.
     */
    private final ConcurrentHashMap<ToolIds.ToolId, ParamBase> effectMap;
    /**
     * This is the source type last sent to the player, with the same codes setInput derives from
     * RenderInput. It starts as 3, the camera code.
     */
    private int renderMode = 3;

    /**
     * The getter returns this Point itself, so callers see later setSize calls without fetching it
     * again.
     */
    private final Point size = new Point();
    /**
     * getFrameSize refreshes this only when the player reports a size. Otherwise the previous
     * value, initially 0x0, is returned.
     */
    private final Point frameSize = new Point();
    private final RenderRect clipRect = new RenderRect();

    RenderEngineImpl(Context context) {
        this.context = context.getApplicationContext();
        this.effectMap = new ConcurrentHashMap<>();

        this.player = new LurkerPlayer(this.context);
        this.processor = new EffectProcessor(this.player);
    }

    /**
     * This is public but not part of RenderEngine. setInput calls it with the mode it derives from
     * the input.
     */
    public void setRenderMode(int mode) {
        this.renderMode = mode;
        player.setSrcType(mode);
    }

    @Override
    public void start() {
        // Sets up the player's GL state. pause tears it down with uninitGL, and stop releases the
        // player.
        player.initGL();
    }

    @Override
    public void pause() {
        player.uninitGL();
    }

    @Override
    public void stop() {
        player.release();
    }

    @Override
    public void setInput(RenderInput input) {
        // An input whose type matches none of the three checks leaves the previous render mode
        // unchanged.
        if (input.isImageSource()) {
            setRenderMode(1);
        } else if (input.isVideoSource()) {
            setRenderMode(2);
        } else if (input.isCameraSource()) {
            setRenderMode(3);
        }

        // A missing or zero-area size is sent as 0x0. For example, a size of 1280x0 goes to the
        // player as 0,0 rather than 1280,0.
        if (input.size == null || input.size.x * input.size.y == 0) {
            player.setSrcData(0, 0, input.dataLength, input.data);
        } else {
            player.setSrcData(input.size.x, input.size.y, input.dataLength, input.data);
        }
    }

    /**
     * 设置输入源的旋转、翻转、缩放、平移和裁剪参数
     */
    @Override
    public void setTransform(ParamAffineTransform transform) {
        // Rotation is wrapped in a one-element array so it is passed the same way as the other
        // four transforms.
        player.setSrcTransform("rotate", new float[]{transform.getRotate()});
        player.setSrcTransform("flip", transform.getFlip());
        player.setSrcTransform("scale", transform.getScale());
        player.setSrcTransform("translate", transform.getTranslate());
        player.setSrcTransform("crop", transform.getCrop());
    }

    @Override
    public void setSize(Point point) {
        // Delegates so that both overloads update the stored size and the player together.
        setSize(point.x, point.y);
    }

    @Override
    public void setSize(int w, int h) {
        size.set(w, h);
        player.setSizeParams(w, h);
    }

    /**
     * 设置视频时间戳
     */
    @Override
    public void setTime(long timeUs) {
        player.setCurrentTime(timeUs);
    }

    @Override
    public Point getSize() {
        return size;
    }

    @Override
    public RenderRect getClipRect() {
        return clipRect;
    }

    @Override
    public Bitmap getBitmap() {
        return player.readPixels(0);
    }

    @Override
    public Point getFrameSize() {
        int[] sizes = player.getRenderSize();
        // A non-null result is read as width at index 0 and height at index 1, so it needs at
        // least two entries.
        if (sizes != null) {
            frameSize.set(sizes[0], sizes[1]);
        }
        return frameSize;
    }

    @Override
    public void setFaceParams(ParamFace params) {
        // The tracking arrays go straight to the player. The engine keeps no reference to params.
        player.procFaceInfo(
                params.getParams(),
                params.count,
                params.faceRect,
                params.euler,
                params.marks106,
                params.marks66,
                params.marks3D,
                params.transAndScale,
                params.timestamp,
                params.marksIris20
        );
    }

    @Override
    public void setHairParams(ParamHair params) {
        player.procTrackHair(params.mask, params.width, params.height,
                params.hairRect, params.timestamp);
    }

    @Override
    public void setEffectId(int effectId) {
        player.setLogLevel(effectId);
    }

    public void setMute(boolean mute) {
        player.compareSrc(mute);
    }

    public void setOptionEnabled(int option, boolean enabled) {
        player.switchView(option, enabled);
    }

    @Override
    public void setOrientation(int degrees) {
        player.setScreenBgColor(degrees);
    }

    @Override
    public void setQuality(int quality) {
        player.setScreenScaleType(quality);
    }

    @Override
    public void setBackgroundColor(int color) {
        player.setScreenBgColor(color);
    }

    @Override
    public void setScaleType(int scaleType) {
        player.setScreenScaleType(scaleType);
    }

    @Override
    public void setSurfaceRect(int x, int y, int width, int height) {
        // Sent in x, y, width, height order under the rect_surf key.
        int[] rect = new int[]{x, y, width, height};
        player.setDisplayParams("rect_surf", rect);
    }

    @Override
    public void reset() {
        player.drawToScreen();
    }

    @Override
    public void setClipRect(RenderRect rect) {
        // Updates clipRect so getClipRect reflects the call, then sends left, top, width and
        // height to the player as the rect_clip source transform.
        clipRect.copyFrom(rect);
        player.setSrcTransform("rect_clip", new float[]{rect.left, rect.top, rect.width, rect.height});
    }

    @Override
    public void setExtraParam(ParamExtra params) {
        player.setDisplayParams(params.key, params.getValue());
    }

    @Override
    public void setPaused(boolean paused) {
        player.showWatermark(paused);
    }

    @Override
    public void setProviderCallback(IProviderCallback callback) {
        player.registerProviderCallback(callback);
    }

    @Override
    public void setResProvider(IResProvider provider) {
        player.registerResProvider(provider);
    }

    @Override
    public void setStickerLifecycle(int nativeId, IStickerLifecycle listener) {
        player.setStkLifecycle(nativeId, listener);
    }

    @Override
    public int[][] getLandmarks(int nativeId) {
        return player.getStkShowIndex(nativeId);
    }

    /**
     * The cast is unchecked. If the caller's T does not match the stored parameter class, a
     * ClassCastException appears where the result is used. An unknown native id gives null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ParamBase> T getEffect(int nativeId) {
        ToolIds.ToolId key = findEffectKey(nativeId);
        if (key == null) return null;
        return (T) effectMap.get(key);
    }

    @Override
    public void putEffect(int nativeId, ParamBase param) {
        // Only an effect already created by addEffect can be replaced, and an unknown native id is
        // ignored without notice. The new parameters reach the renderer only once updateEffect or
        // persistEffects dispatches them.
        ToolIds.ToolId key = findEffectKey(nativeId);
        if (key != null) {
            effectMap.put(key, param);
        }
    }

    @Override
    public void releaseEffects() {
        // Each parameter object is reset in place. Keys stay in the map, and no player call is
        // made.
        if (effectMap.isEmpty()) return;
        for (Map.Entry<ToolIds.ToolId, ParamBase> entry : effectMap.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().reset();
            }
        }
    }

    @Override
    public ConcurrentHashMap<ToolIds.ToolId, ParamBase> getEffectMap() {
        return effectMap;
    }

    private int allocateTexture(int toolId, int priority) {
        return player.createView(toolId, priority);
    }

    /**
     * For toolId 8208, the player creates a view and its returned id is stored in the key as
     * textureId. That key's nativeId is what the caller receives and later passes to getEffect,
     * putEffect and updateEffect.
     */
    @Override
    public int addEffect(int toolId, int priority) {
        if (toolId <= 0) return 0;
        int textureId = allocateTexture(toolId, priority);
        ToolIds.ToolId key = new ToolIds.ToolId(toolId, textureId, priority);
        ParamBase param = ParamFactory.create(key.toolId);
        effectMap.put(key, param);

        // The handle check runs only on keys made here, so a putEffect call never triggers it.
        cacheEffectKey(key);
        return key.nativeId;
    }

    /**
     * Linear scan over the keys on every lookup. If two keys share a native id, whichever the map
     * iterates first is returned. With no match the result is null.
     */
    protected ToolIds.ToolId findEffectKey(int nativeId) {
        for (Map.Entry<ToolIds.ToolId, ParamBase> entry : effectMap.entrySet()) {
            if (entry.getKey().nativeId == nativeId) {
                return entry.getKey();
            }
        }
        return null;
    }

    // 这些类型的特效需要向播放器注册句柄
    private void cacheEffectKey(ToolIds.ToolId key) {
        // Only toolId decides this. Priority and texture id play no part.
        if (key.toolId == 8208 ||
                key.toolId == 8241 ||
                key.toolId == 8209 ||
                key.toolId == 8210 ||
                key.toolId == 8225 ||
                key.toolId == 8240 ||
                key.toolId == 8224) {
            player.registerHandle(key.nativeId, context);
        }
    }

    @Override
    public boolean hasActiveEffect() {
        // True as soon as any key has inGroupA set, and false for an empty map. The cast only
        // changes the static type, because ConcurrentHashMap extends AbstractMap.
        for (ToolIds.ToolId key : ((AbstractMap<ToolIds.ToolId, ParamBase>) effectMap).keySet()) {
            if (key.inGroupA) return true;
        }
        return false;
    }

    /**
     * Dispatches every entry in the map's iteration order, including entries whose parameters have
     * not changed since the last dispatch.
     */
    public void persistEffects() {
        for (Map.Entry<ToolIds.ToolId, ParamBase> entry : effectMap.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            processor.dispatch(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void updateEffect(int nativeId) {
        // Two lookups: native id to key, then key to parameters. If either is missing, the call
        // returns before logging or dispatching.
        ToolIds.ToolId key = findEffectKey(nativeId);
        if (key == null) {
            return;
        }

        ParamBase param = effectMap.get(key);
        if (param == null) {
            return;
        }
        Logger.log("UFRenderEngine", "updateEffectParam id " + key.toString());
        processor.dispatch(key, param);
    }

    public void flushCache() {
        player.render();
    }

    /**
     * Returns whatever output texture id the player currently reports. Nothing is cached on the
     * engine side.
     */
    public int getTextureId() {
        return player.getOutputTexId();
    }
}
