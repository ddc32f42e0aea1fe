/*
 * Wraps a NativePlayer, forwards most engine calls to it, and keeps a priority-ordered map from
 * effect keys to their param objects. The source type fixed at construction decides camera mode.
 * Non-zero means camera input: it allows changing the source type, sends index frames as camera
 * textures and draws in renderFrame. Zero means static images: they set the content size and are
 * preprocessed. Tools are created natively through createTools or addEffect, which return the
 * native ids that every later per-effect call uses as its lookup key. renderFrame applies each
 * stored param in ascending priority, tie-broken by native id, between the mode-specific pre and
 * draw steps.
 */
package com.lanrovo.renderlite.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.lanrovo.renderlite.concurrent.ConcurrentTreeMap;
import com.lanrovo.renderlite.constant.ScaleType;
import com.lanrovo.renderlite.constant.ToolIds.ToolId;
import com.cydelor.render.detect.NativeFaceInfo;
import com.lanrovo.renderlite.frame.BufferElement;
import com.lanrovo.renderlite.frame.Element;
import com.lanrovo.renderlite.frame.IndexElement;
import com.lanrovo.renderlite.groupScene.GroupSceneStateManager;
import com.cydelor.lurker.player.NativePlayer;
import com.lanrovo.renderlite.overlay.OverlayManager;
import com.cydelor.render.overlay.VideoDecodeProvider;
import com.lanrovo.renderlite.param.ParamBase;
import com.lanrovo.renderlite.param.ParamCtrl;
import com.lanrovo.renderlite.param.ParamFace;
import com.lanrovo.renderlite.param.ParamFactory;
import com.lanrovo.renderlite.param.ParamHair;
import com.lanrovo.renderlite.param.ParamNormalizedFace;
import com.lanrovo.renderlite.sticker.StickerStateManager;
import com.cydelor.common.utils.Logger;

import java.util.Comparator;
import java.util.TreeMap;

/**
 * Render-engine.
 */
class RenderEngineImpl implements RenderEngine {

    /**
     * Application context taken from the one passed in; it is handed to native handle
     * registration.
     */
    protected Context context;
    protected NativePlayer player;
    /**
     * Applies each effect's param to the player; it is created after the player so it can hold
     * that reference.
     */
    protected EffectParamDispatcher effectUpdater;
    /**
     * Last size given to setContentSize; getContentSize returns this same instance, not a new
     * Point.
     */
    protected Point contentSize = new Point();
    protected boolean bypassed = false;
    /**
     * Fixed at construction from srcType; setSrcType can change srcType but never this flag.
     */
    protected boolean cameraMode;
    protected int displayMode = 2;

    protected StickerStateManager stickerManager;
    protected GroupSceneStateManager groupSceneManager;
    protected OverlayManager overlayManager;

    /**
     * Keys are ordered by the comparator below, so iteration and rendering go by ascending
     * priority; a key's priority must not change while it sits in the map.
     */
    protected TreeMap<ToolId, ParamBase> effects;

    protected int srcType;

    public RenderEngineImpl(Context ctx, int srcType) {
        this.context = ctx.getApplicationContext();
        // Orders by priority, then by native content id. For example, (priority 1, content 5)
        // against (priority 1, content 3) gives 5-3=2, so content 3 comes first. Keys equal on
        // both count as the same entry, and a put replaces the older param.
        effects = new ConcurrentTreeMap<>(new Comparator<ToolId>() {
            @Override
            public int compare(ToolId lhs, ToolId rhs) {
                int ret = lhs.priority == rhs.priority ?
                        (lhs.content - rhs.content) : (lhs.priority - rhs.priority);
                return ret;
            }
        });

        // The managers receive the caller's context, not the application one.
        stickerManager = new StickerStateManager(ctx);
        groupSceneManager = new GroupSceneStateManager(ctx);
        overlayManager = new OverlayManager(ctx);

        // srcType must be set before createPlayer, which passes it to the native player, and the
        // player must exist before initEffectUpdater, which stores it.
        this.srcType = srcType;
        // Any non-zero source type runs in camera mode
        cameraMode = srcType != 0;
        createPlayer();
        initEffectUpdater();
    }

    private void createPlayer() {
        player = new NativePlayer(context, false, srcType);
    }

    private void initEffectUpdater() {
        effectUpdater = new EffectParamDispatcher();
        // The dispatcher's paused flag starts equal to camera mode.
        effectUpdater.paused = cameraMode;
        effectUpdater.player = player;
    }

    @Override
    public void setSrcType(int type) {
        // Static mode rejects source-type changes with IllegalArgumentException; in camera mode
        // both the field and the player are updated.
        if (!cameraMode) {
            throw new IllegalArgumentException("Change src-type is illegal under static src Mode!");
        }
        this.srcType = type;
        player.setSrcType2(type);
    }

    @Override
    public int getSrcType() {
        return srcType;
    }

    @Override
    public void setScaleType(ScaleType type) {
        player.setRenderScaleType2(type.type());
    }

    @Override
    public void glInit() {
        player.initGl();
    }

    @Override
    public void glUninit() {
        player.uninitGl();
    }

    @Override
    public void destroyEngine() {
        player.destroy();
    }

    @Override
    public void setInputFrame(Element frame) {
        // Frames of type 2 are cast to IndexElement and frames of type 3 to BufferElement; any
        // other type is ignored. In static mode an index frame also sets the content size, so the
        // size follows each new image.
        if (frame.getType() == 2) {
            IndexElement element = (IndexElement) frame;
            if (cameraMode) {
                player.setCameraTexture2(element.texIndex, element.covered);
            } else {
                player.setSrcImage2(element.texIndex, element.size.x, element.size.y);
                setContentSize(element.size.x, element.size.y);
            }
        } else if (frame.getType() == 3) {
            BufferElement element = (BufferElement) frame;
            // Buffer frames take the camera-data path whatever the mode.
            player.setCameraData2(element.buffer, element.size.x,
                    element.size.y, element.format, element.covered);
        }
    }

    @Override
    public void setCameraSize(int width, int height) {
        // In static mode the camera size is dropped without any error.
        if (cameraMode) {
            player.setCameraSize2(width, height);
        }
    }

    @Override
    public void setCameraParam(int id, boolean value) {
        // In static mode camera params are dropped without any error.
        if (cameraMode) {
            player.setCameraParam2(id, value);
        }
    }

    @Override
    public void setContentSize(int width, int height) {
        // Both the cached Point and the native side are updated, so getContentSize matches what
        // the player was told.
        contentSize.set(width, height);
        player.setContentSize2(width, height);
    }

    @Override
    public void setFrameTime(long timeUS) {
        player.setFrameTime2(timeUS);
    }

    @Override
    public Point getContentSize() {
        return contentSize;
    }

    @Override
    public void setCacheDisabled(boolean disabled) {
        player.setCacheDisabled2(disabled);
    }

    @Override
    public void readPixels(Bitmap dst) {
        player.readPixelsToBitmap(dst);
    }

    @Override
    public void setCaptureFlipX(boolean isHorizontal) {
        player.setCaptureFlipX(isHorizontal);
    }

    @Override
    public Point getProcSize() {
        // Falls back to (0,0) when the player returns no dimensions; dims[0] becomes x and dims[1]
        // becomes y, and each call returns a new Point.
        Point size = new Point();
        int[] dims = player.getProcSize2();
        if (dims != null) {
            size.set(dims[0], dims[1]);
        }
        return size;
    }

    @Override
    public void processFace(ParamFace faceInfo) {
        // A null face param is ignored.
        if (faceInfo != null) {
            player.procFaceInfo2(faceInfo.type, faceInfo.params, faceInfo.count,
                    faceInfo.faceRect, faceInfo.euler, faceInfo.marks106,
                    faceInfo.marks66, faceInfo.marks3D, faceInfo.transAndScale, faceInfo.timestamp, faceInfo.marksIris20);
        }
    }

    @Override
    public void processHair(ParamHair hairInfo) {
        player.procTrackHair2(hairInfo.type, hairInfo.mask, hairInfo.width, hairInfo.height, hairInfo.hairRect);
    }

    @Override
    public void processHand(ParamCtrl paramHand) {
        player.procHand2(paramHand);
    }

    @Override
    public void setNormalizedFace(ParamNormalizedFace newestFace) {
        // Forwarded only when there is at least one face with 106-point marks; otherwise nothing
        // is sent.
        if (newestFace != null && newestFace.count != 0 && newestFace.marks106 != null) {
            NativeFaceInfo nativeInfo = new NativeFaceInfo(newestFace);
            player.setNormalizedFaceInfo2(nativeInfo);
        }
    }

    @Override
    public void setLogLevel(int level) {
        player.setLogLevel2(level);
    }

    @Override
    public void setBypassed(boolean bypassed) {
        this.bypassed = bypassed;
    }

    @Override
    public void compareSrc(boolean compared) {
        player.compareSrc2(compared);
    }

    @Override
    public void setScreenBgColor(int bgColor) {
        player.setScreenBgColor2(bgColor);
    }

    @Override
    public void setSurfaceROI(int x, int y, int width, int height) {
        player.setSurfaceROI2(x, y, width, height);
    }

    @Override
    public void glDrawToScreen() {
        player.drawToScreen();
    }

    @Override
    public void setClipROI(int[] clipROI) {
        // clipROI needs at least four entries, passed in order; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        player.setClipROI2(clipROI[0], clipROI[1], clipROI[2], clipROI[3]);
    }

    @Override
    public void setVideoOverlayProvider(int id, VideoDecodeProvider provider) {
        player.setVideoOverlayProvider2(id, provider);
    }

    @Override
    public StickerStateManager getStickerManager() {
        return stickerManager;
    }

    @Override
    public GroupSceneStateManager getGroupSceneManager() {
        return groupSceneManager;
    }

    @Override
    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ParamBase> T getEffect(int id) {
        // Lookup goes by native id through a linear scan of keys, because the map is ordered by
        // priority, not id; an unknown id gives null. The cast is unchecked, so a wrong T fails at
        // the caller's assignment with ClassCastException.
        ToolId temp = findEffectKey(id);
        return temp == null ? null : (T) effects.get(temp);
    }

    @Override
    public void setEffect(int id, ParamBase effect) {
        // Only replaces the param of an existing key; an unknown id is ignored and no entry is
        // created.
        ToolId temp = findEffectKey(id);
        if (temp != null) {
            effects.put(temp, effect);
        }
    }

    @Override
    public void releaseEffects() {
        // Params stay in the map; each non-null one is only marked updated.
        if (effects.isEmpty()) {
            return;
        }
        for (ParamBase effect : effects.values()) {
            if (effect != null) {
                effect.markUpdated();
            }
        }
    }

    @Override
    public boolean isEffectReady(int id) {
        // True when no param is stored for the id or the stored one reports its default state.
        return getEffect(id) == null || getEffect(id).isDefault();
    }

    private int createTool(int id) {
        return player.createTool2(id);
    }

    @Override
    public int[] createTools(int... ids) {
        // A null array gives null.
        if (ids == null) {
            return null;
        }

        int[] nativeIds = new int[ids.length];

        for (int i = 0; i < ids.length; i++) {
            // Each tool's array index becomes its priority, so tools are applied in the order
            // given: createTools(a, b) gives a priority 0 and b priority 1. The returned array
            // holds the native ids in the same order.
            ToolId key = new ToolId(ids[i], createTool(ids[i]), i);
            ParamBase effectParam = ParamFactory.create(key.tool);
            this.effects.put(key, effectParam);
            nativeIds[i] = key.content;

            // Callbacks are registered after the key is in the map, keyed by the native content
            // id.
            registerCallbacks(key);
        }
        return nativeIds;
    }

    @Override
    public int addEffect(int id, int priority) {
        // Non-positive tool ids create nothing and return 0, the same id that setToolStep,
        // setMaskAlpha and ensureEffect skip.
        if (id <= 0) {
            return 0;
        }
        ToolId key = new ToolId(id, createTool(id), priority);
        ParamBase effectParam = ParamFactory.create(key.tool);
        this.effects.put(key, effectParam);

        registerCallbacks(key);

        return key.content;
    }

    @Override
    public void setEffectOrder(int id, int priority) {
        ToolId key = findEffectKey(id);
        if (key != null) {
            // The key is taken out of the sorted map before its priority changes and put back
            // afterwards, so the map stays sorted and lookups by key still find it.
            ParamBase param = effects.remove(key);
            key.priority = priority;
            effects.put(key, param);
        }
    }

    /**
     * Returns the first key whose native content id matches, or null; the cost grows with the
     * number of effects.
     */
    protected ToolId findEffectKey(int id) {
        for (ToolId key : effects.keySet()) {
            if (key.content == id) {
                return key;
            }
        }
        return null;
    }

    private void registerCallbacks(ToolId key) {
        // Only these tool ids get native handles or callbacks, each keyed by the native content
        // id; tool 142 gets a handle plus overlay and group-scene callbacks, and any other tool
        // gets nothing.
        if (key.tool == 119) {
            player.setStkCallback2(key.content, stickerManager.createStkCycleCallback(key.content));
        } else if (key.tool == 116) {
            player.registerHandle2(key.content, context, "gpubeauty/white.png", true);
        } else if (key.tool == 118) {
            player.registerHandle2(key.content, context, null, false);
        } else if (key.tool == 142) {
            player.registerHandle2(key.content, context, "gpubeauty/white.png", true);
            player.setOverlayCallback2(key.content, overlayManager.obtainCallback(key.content));
            player.setGroupSceneCallback2(key.content, groupSceneManager.createGroupSceneCycleCallback(key.content));
        } else if (key.tool == 128) {
            player.registerHandle2(key.content, context, null, false);
        }
    }

    @Override
    public void onPause() {
        // The subclass hook runs before the managers pause.
        onPauseHook();
        stickerManager.onPause();
        groupSceneManager.onPause();
    }

    @Override
    public void onDestroy() {
        // Only the managers are torn down here; the native player is released by destroyEngine.
        stickerManager.onDestroy();
        groupSceneManager.onDestroy();
    }

    /**
     * Empty by default; subclasses can override it to run work at the start of onPause.
     */
    protected void onPauseHook() {
    }

    @Override
    public void setToolStep(int id, boolean isCompared) {
        // Id 0 is skipped, matching the 0 that addEffect returns for a rejected tool.
        if (id != 0) {
            player.setToolStep2(id, isCompared);
        }
    }

    @Override
    public void setMaskAlpha(int id, float value) {
        // Id 0 is skipped, as in setToolStep.
        if (id != 0) {
            player.setMaskAlpha2(id, value);
        }
    }

    @Override
    public void ensureEffect(int id) {
        // Id 0 is skipped, as in setToolStep.
        if (id != 0) {
            player.ensureEffect2(id);
        }
    }

    @Override
    public void updateEffectParams() {
        // Sends every param with the flag set to true, unlike renderFrame, which passes false; the
        // order follows priority.
        for (ToolId key : effects.keySet()) {
            if (key == null) {
                continue;
            }
            effectUpdater.apply(key, effects.get(key), true);
        }
    }

    @Override
    public void updateEffectParam(int id) {
        // Unknown ids are ignored; the key is logged before its param is applied.
        ToolId key = findEffectKey(id);
        if (key == null) {
            return;
        }
        Logger.log("UFRenderEngine", "updateEffectParam id " + key.toString());
        effectUpdater.apply(key, effects.get(key), true);
    }

    @Override
    public void renderFrame() {
        // preProcess runs only in static mode and drawContent only in camera mode, so each frame
        // does exactly one of them around the apply loop, which runs in ascending priority.
        preProcess();
        for (ToolId key : effects.keySet()) {
            effectUpdater.apply(key, effects.get(key), false);
        }
        drawContent();
    }

    @Override
    public int getProcTextureId() {
        return player.getProcTextureId2();
    }

    public void preProcess() {
        if (!cameraMode) {
            player.preProcess();
        }
    }

    public void drawContent() {
        if (cameraMode) {
            player.drawContent();
        }
    }
}
