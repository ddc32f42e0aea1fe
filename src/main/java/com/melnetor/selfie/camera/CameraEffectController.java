/*
 * Builds a fixed stack of render effect layers over one UFRenderView and routes camera UI calls to
 * them. The layers are makeup, beauty, filter, brightness, blur, vignette, sticker, material and
 * color. The constructor installs a resource provider on the render engine, then creates each
 * layer in order into layers. It also wires a GroupSceneController through an anonymous provider
 * that hands back these same layer instances, so bundle scenes and the direct setters here change
 * the same state. Sticker and scene callbacks return into this class, which passes prompts and
 * scene state to registered listeners and turns audio actions into AudioPlayer or SoundEffect
 * calls.
 */
package com.melnetor.selfie.camera;

import android.text.TextUtils;
import android.util.SparseArray;

import com.melnetor.app.AppContext;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.camera.audio.BgmListener;
import com.melnetor.selfie.camera.listener.StateListener;
import com.melnetor.selfie.camera.listener.UserPromptListener;
import com.melnetor.selfie.camera.effect.BaseEffect;
import com.melnetor.selfie.camera.effect.BeautyAdjuster;
import com.melnetor.selfie.camera.effect.BrightnessAdjuster;
import com.melnetor.selfie.camera.effect.MaterialAdjuster;
import com.melnetor.selfie.camera.effect.FilterAdjuster;
import com.melnetor.selfie.camera.effect.BlurAdjuster;
import com.melnetor.selfie.camera.effect.MakeupEffect;
import com.melnetor.selfie.camera.effect.ColorAdjuster;
import com.melnetor.selfie.camera.effect.StickerEffect;
import com.melnetor.selfie.camera.effect.VignetteEffect;
import com.melnetor.selfie.soundeffect.SoundEffect;
import com.melnetor.selfie.widget.beautyAdjustView.BeautyValueUtils;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.render.param.ParamBeautyGPU;
import com.cydelor.render.param.ParamFacialShape;
import com.cydelor.render.param.ParamMakeup;
import com.cydelor.render.provider.impl.ResProviderImpl;
import com.cydelor.render.renderview.UFRenderView;
import com.cydelor.render.sticker.StickerState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相机实时效果控制
 */

public class CameraEffectController implements BgmListener, StickerEffect.PromptListener,
        GroupSceneController.SceneStateListener {

    private final UFRenderView renderView;
    private final boolean frontCamera;
    private final GroupSceneController bundleManager;

    /**
     * Every layer, in creation order. setEffectsHidden and setAllEnabled toggle only through this
     * list, so a layer that is not added here is skipped by both.
     */
    private final List<BaseEffect> layers;

    /**
     * Sticker layer that also feeds this controller its background-music and prompt callbacks;
     * setEffectsHidden leaves it untouched.
     */
    private final StickerEffect faceStickerLayer;

    private final MakeupEffect stickerLayer;
    private final BeautyAdjuster beautyLayer;

    private final FilterAdjuster filterLayer;
    private final BrightnessAdjuster brightnessLayer;
    /**
     * Despite its name, this field holds the BlurAdjuster; getIntensity and setIntensity read and
     * write its strength.
     */
    private final BlurAdjuster intensityLayer;
    private final VignetteEffect toneLayer;

    private final MaterialAdjuster colorLayer;
    private final ColorAdjuster overlayLayer;

    private final SoundEffect soundEffect = SoundEffect.getInstance();

    /**
     * Last value passed to setEffectsHidden. setAllEnabled does not update it, so after a
     * setAllEnabled call this flag and the real layer states can differ.
     */
    private boolean effectsHidden;

    // 监听器容器
    private final List<UserPromptListener> promptListeners;

    /**
     * Filled by addStateListener, which rejects null and duplicates; onStateChanged notifies these
     * listeners in registration order.
     */
    private final List<StateListener> stateListeners;

    public CameraEffectController(UFRenderView view, boolean frontCamera) {
        layers = new ArrayList<>();
        promptListeners = new ArrayList<>();
        stateListeners = new ArrayList<>();

        renderView = view;

        this.frontCamera = frontCamera;

        // The provider is set on the engine before any layer is built on renderView;
        // createRenderProvider is public and not final, so a subclass can supply a different
        // provider.
        ResProviderImpl provider = createRenderProvider();
        renderView.getEngine().setResProvider(provider);

        // 化妆
        stickerLayer = new MakeupEffect(renderView);
        layers.add(stickerLayer);

        // 美颜参数
        beautyLayer = new BeautyAdjuster(renderView);
        layers.add(beautyLayer);

        // 滤镜
        filterLayer = new FilterAdjuster(renderView);
        layers.add(filterLayer);

        // 亮度
        brightnessLayer = new BrightnessAdjuster(renderView);
        layers.add(brightnessLayer);

        // 强度
        intensityLayer = new BlurAdjuster(renderView);
        layers.add(intensityLayer);

        // 暗角
        toneLayer = new VignetteEffect(renderView);
        layers.add(toneLayer);

        // 普通贴纸
        faceStickerLayer = new StickerEffect(renderView);
        // This controller receives the sticker layer's music and voice callbacks (initEngine,
        // onStickerFrame, setVoiceEffect, handleAction) and its prompt changes.
        faceStickerLayer.setBgmListener(this);
        faceStickerLayer.addPromptListener(this);
        layers.add(faceStickerLayer);

        colorLayer = new MaterialAdjuster(renderView);
        layers.add(colorLayer);

        overlayLayer = new ColorAdjuster(renderView);
        layers.add(overlayLayer);

        // The provider returns the very layers held by this class, so a scene started through
        // bundleManager changes what the getters below report. getFaceAgingManager hands out the
        // MaterialAdjuster and getShapeManager the ColorAdjuster.
        bundleManager = new GroupSceneController(new GroupSceneController.SceneManagerProvider() {
            @Override
            public StickerEffect getStickerManager() {
                return faceStickerLayer;
            }

            @Override
            public BeautyAdjuster getFaceParamManager() {
                return beautyLayer;
            }

            @Override
            public FilterAdjuster getFilterManager() {
                return filterLayer;
            }

            @Override
            public MakeupEffect getMakeupManager() {
                return stickerLayer;
            }

            @Override
            public MaterialAdjuster getFaceAgingManager() {
                return colorLayer;
            }

            @Override
            public ColorAdjuster getShapeManager() {
                return overlayLayer;
            }
        });

        // Scene state changes come back through onStateChanged, and scene audio goes through the
        // BgmListener methods further down.
        bundleManager.setListener(this);
        bundleManager.setAudioPlayer(this);
    }

    /**
     * Sets one makeup group on the makeup layer; removeEffect uses this same setMakeup call with a
     * null item and isRGB false.
     */
    public void applyEffect(int group, MakeupItem info, boolean isRGB) {
        if (null != stickerLayer) {
            stickerLayer.setMakeup(group, info, isRGB);
        }
    }

    public void applyEffects(SparseArray<? extends MakeupItem> array) {
        applyEffects(array, false);
    }

    /**
     * Each SparseArray key is used as the makeup group and its value as the item. For example, key
     * 3 mapped to item A calls setMakeup(3, A, isRGB). An empty array changes nothing.
     */
    public void applyEffects(SparseArray<? extends MakeupItem> array, boolean isRGB) {

        if (null != stickerLayer) {
            for (int i = 0; i < array.size(); ++i) {
                //group 存放在数组的 key 里
                stickerLayer.setMakeup(array.keyAt(i), array.valueAt(i), isRGB);
            }
        }
    }

    public void removeEffect(int group) {
        if (null != stickerLayer) {
            stickerLayer.setMakeup(group, null, false);
        }
    }

    /**
     * Hands the whole array to clearMakeupModes on the makeup layer, without looping per group.
     */
    public void restoreEffects(SparseArray<? extends MakeupItem> array) {
        if (null != stickerLayer) {
            stickerLayer.clearMakeupModes(array);
        }
    }

    public boolean hasEffect() {
        return stickerLayer != null && stickerLayer.hasAnyMakeup();
    }

    /**
     * 恢复相机效果
     */
    public void applyState(RenderParams state) {
        // A null state, or a missing beauty or makeup layer, leaves every effect unchanged.
        if (null == state || null == beautyLayer || null == stickerLayer) {
            return;
        }

        // Restores in a fixed order: GPU beauty params, then facial shape, then makeup, each
        // through the public setters below.
        applyRenderParam(state.getBeautyGpuParam());

        applyParam(state.getFacialShapeParam());

        applyStickerParam(state.getMakeupParam());
    }

    public void applyRenderParam(ParamBeautyGPU param) {
        if (null != beautyLayer) {
            beautyLayer.setFilterParam(param);
        }
    }

    public void applyParam(ParamFacialShape param) {
        if (null != beautyLayer) {
            beautyLayer.setBeautyParam(param);
        }
    }

    public void applyStickerParam(ParamMakeup param) {
        if (null != stickerLayer) {
            stickerLayer.restoreFromParam(param);
        }
    }

    /**
     * 保存相机效果
     */
    public RenderParams saveState() {
        // Always returns a non-null RenderParams. Its parts are filled only when both the beauty
        // and makeup layers exist, and the makeup param passes through RenderParams.cloneParam
        // before it is stored.
        RenderParams param = new RenderParams();
        if (null != beautyLayer && null != stickerLayer) {
            param.copyBeautyGpuParam(beautyLayer.getFilterParam());
            param.copyFacialShapeParam(beautyLayer.getBeautyParam());
            param.setMakeupParam(RenderParams.cloneParam(stickerLayer.getParam()));
        }

        return param;
    }

    /**
     * 应用单个贴纸
     */
    public void setSticker(String path) {
        if (null != faceStickerLayer) {
            faceStickerLayer.setSticker(path);
        }
    }

    /**
     * stickerParams is passed to setStickerWithIndexes as index arrays; getFacePoints later reads
     * the layer's indexes back.
     */
    public void setSticker(String stickerPath, int[][] stickerParams) {
        if (null != faceStickerLayer) {
            faceStickerLayer.setStickerWithIndexes(stickerPath, stickerParams);
        }
    }

    /**
     * 应用贴纸包
     */
    public void setBundle(String bundlePath) {
        // Bundles go through bundleManager as scenes, not straight to faceStickerLayer; the scene
        // reaches the sticker layer through the provider built in the constructor.
        if (null != bundleManager) {
            bundleManager.startScene(bundlePath);
        }
    }

    /**
     * 应用指定参数的贴纸包
     */
    public void setBundle(String bundlePath, int[][] params) {
        if (null != bundleManager) {
            bundleManager.startSceneWithParams(bundlePath, params);
        }
    }

    /**
     * 获取贴纸路径
     */
    public String getStickerPath() {
        // Priority order: the active scene path first, then the single-sticker path, then the
        // fixed fallback "sticker/-1000.bundle". A running bundle therefore masks any sticker set
        // with setSticker.
        if (null != bundleManager && !TextUtils.isEmpty(bundleManager.getScenePath())) {
            return bundleManager.getScenePath();
        } else if (null != faceStickerLayer && !TextUtils.isEmpty(faceStickerLayer.getStickerPath())) {
            return faceStickerLayer.getStickerPath();
        } else {
            return "sticker/-1000.bundle";
        }
    }

    /**
     * 隐藏相机效果（贴纸层除外）
     */
    public void setEffectsHidden(boolean hidden) {
        // With no renderView, the method returns before any layer is toggled and effectsHidden
        // keeps its old value.
        if (renderView == null) {
            return;
        }

        // Each layer that is not a StickerEffect gets applyEnabled(!hidden). For example,
        // hidden=true turns off every non-sticker layer and leaves the sticker layer as it was.
        for (BaseEffect layer : layers) {
            if (layer instanceof StickerEffect) {
                // 贴纸层不随隐藏切换
                continue;
            }
            layer.applyEnabled(!hidden);
        }

        effectsHidden = hidden;
    }

    /**
     * AppConfig is read on every iteration. When realtime effects are off and enable is true, only
     * StickerEffect layers are enabled and the others are left as they were. Disabling with
     * enable=false reaches every layer whatever the setting is.
     */
    public void setAllEnabled(boolean enable) {
        for (BaseEffect layer : layers) {
            // 实时效果未开启时，启用只作用于贴纸层
            if (!AppConfig.getInstance().isRealtimeEffectEnabled() && enable) {
                if (layer instanceof StickerEffect) {
                    layer.applyEnabled(true);
                }
                continue;
            }
            layer.applyEnabled(enable);
        }
    }

    /**
     * 获取是否隐藏相机效果
     */
    public boolean isEffectsHidden() {
        return effectsHidden;
    }

    /**
     * 获取美颜（磨皮）
     */
    public float getSmoothLevel() {
        // Beauty type 0 scaled to a fraction. A stored value of 60 gives 0.6, and a missing beauty
        // layer gives 0.
        return getBeautyValue(0) / 100.0F;

    }

    /**
     * 设置滤镜强度
     */
    public void setFilterIntensity(float fIntensity) {
        if (null != filterLayer) {
            filterLayer.setStrength(fIntensity);
        }
    }

    /**
     * 获取强度层数值
     */
    public float getIntensity() {
        if (null != intensityLayer) {
            return intensityLayer.getStrength();
        }

        return 0;
    }

    /**
     * 设置强度层数值
     */
    public void setIntensity(float fIntensity) {
        if (null != intensityLayer) {
            intensityLayer.setStrength(fIntensity);
        }
    }

    /**
     * 获取暗角强度
     */
    public float getTone() {
        if (null != toneLayer) {
            return toneLayer.getVignetteStrength();
        }

        return 0.f;
    }

    /**
     * 设置暗角强度
     */
    public void setTone(float fTone) {
        if (null != toneLayer) {
            toneLayer.setVignetteStrength(fTone);
        }
    }

    /**
     * 获取亮度
     */
    public float getBrightness() {
        if (null != brightnessLayer) {
            return brightnessLayer.getBrightness();
        }

        return 0;
    }

    /**
     * 设置亮度
     */
    public void setBrightness(float brightness) {
        if (null != brightnessLayer) {
            brightnessLayer.setBrightness(brightness);
        }
    }

    /**
     * 设置音效音量
     */
    public void setSoundVolume(float volume) {
        // Volume goes to the shared AudioPlayer singleton that handleAction also drives, not to
        // soundEffect.
        AudioPlayer.getInstance().setVolume(volume);
    }

    /**
     * 判断是否为 bling 滤镜
     *
     * @param name 资源包名字
     */
    public static boolean isBlingFilter(String name) {
        // Exact, case-sensitive match against three names. name must not be null, because equals
        // is called on it.
        return name.equals("filters/bling/Gold")
                || name.equals("filters/bling/Multi")
                || name.equals("filters/bling/Origin");
    }

    /**
     * 获取当前应用的滤镜
     */
    public Filter getFilter() {
        if (null != filterLayer) {
            return filterLayer.getFilter();
        }

        return null;
    }

    public void setFilter(Filter item, float intensity) {
        if (null != filterLayer) {
            // This entry point always passes false as the third setFilter argument.
            filterLayer.setFilter(item, intensity, false);
        }
    }

    public float getFilterIntensity() {
        if (null != filterLayer) {
            return filterLayer.getStrength();
        }

        return 0;
    }

    public void setBeauty(int type, float value) {
        if (null != beautyLayer) {
            beautyLayer.setValue(type, value);
        }
    }

    public void enableBeauty() {
        if (null != beautyLayer) {
            // Re-applies the stored beauty values, passing the camera facing fixed at
            // construction.
            beautyLayer.applyCurrentValues(frontCamera);
        }
    }

    public void disableBeauty() {
        if (null != beautyLayer) {
            beautyLayer.reset();
        }
    }

    public int getBeautyValue(int type) {
        if (null != beautyLayer) {
            return beautyLayer.getValue(type);
        }
        return 0;
    }

    /**
     * Beauty counts as enabled only when type 0 is above 0. The other beauty types are not
     * checked, so shape-only settings still report false.
     */
    public boolean isBeautyEnabled() {
        if (null != beautyLayer) {
            return beautyLayer.getValue(0) > 0;
        }

        return false;
    }

    public void addStateListener(StateListener listener) {
        if (listener == null) {
            return;
        }

        // Duplicates are detected with List.contains, which compares with equals.
        if (stateListeners.contains(listener)) {
            return;
        }

        stateListeners.add(listener);
    }

    public void addPromptListener(UserPromptListener listener) {
        if (listener == null) {
            return;
        }

        if (promptListeners.contains(listener)) {
            return;
        }

        promptListeners.add(listener);
    }

    /**
     * 重置相机效果
     */
    public void reset() {
        // The bundle scene is cleared before the single sticker; the scene is reached through
        // bundleManager and the sticker through faceStickerLayer.
        clearBundle();

        clearSticker();
    }

    public void clearSticker() {
        if (null != faceStickerLayer) {
            faceStickerLayer.resetSticker();
        }
    }

    public void clearBundle() {
        if (null != bundleManager) {
            bundleManager.reset();
        }
    }

    /**
     * Reads the raw int for the type and lets BeautyValueUtils.describeRange turn it into text.
     */
    private String formatBeautyValue(int type) {
        int value = getBeautyValue(type);
        return BeautyValueUtils.describeRange(value, type);
    }

    /**
     * Keys map to beauty types 0 through 10 in order, so "Smooth" uses type 0 and "Smile" uses
     * type 10. A new HashMap is built on each call.
     */
    public Map<String, String> getBeautyValues() {
        Map<String, String> values = new HashMap<>();

        values.put("Smooth", formatBeautyValue(0));

        values.put("White", formatBeautyValue(1));

        values.put("FaceSmall", formatBeautyValue(2));

        values.put("EyeEnlarge", formatBeautyValue(3));

        values.put("NoseNarrow", formatBeautyValue(4));

        values.put("FaceShort", formatBeautyValue(5));

        values.put("EyeSlant", formatBeautyValue(6));

        values.put("Noselong", formatBeautyValue(7));

        values.put("ForeHead", formatBeautyValue(8));

        values.put("MouthSize", formatBeautyValue(9));

        values.put("Smile", formatBeautyValue(10));

        return values;
    }

    public ResProviderImpl createRenderProvider() {
        return new ResProviderImpl(AppContext.getInstance());
    }

    @Override
    public void initEngine(int length) {
        // Delegates to the static GroupSceneController.initEngine with the application context and
        // the given length.
        GroupSceneController.initEngine(AppContext.getInstance().getApplicationContext(), length);
    }

    @Override
    public void onStickerFrame(int frame) {
        // Each sticker frame number is forwarded to the shared SoundEffect.
        soundEffect.onFrame(frame);
    }

    @Override
    public void setVoiceEffect(int type) {
        soundEffect.setVoiceEffect(type);
    }

    @Override
    public void handleAction(String path, int action, boolean loop) {
        // Action codes handled here: 1 plays, 2 pauses, 3 resumes, 4 stops, 5 replays and 6
        // releases. Any other value does nothing.
        switch (action) {
            // Replay is chosen only when path equals the player's non-empty current path and the
            // player is not playing. When the same path is already playing, or a different path is
            // given, play(path, loop) starts it.
            case 1:
                // 同一路径且未在播放时重新播放
                if (!TextUtils.isEmpty(AudioPlayer.getInstance().getCurrentPath()) &&
                        TextUtils.equals(path,
                                AudioPlayer.getInstance().getCurrentPath()) &&
                        !AudioPlayer.getInstance().isPlaying()) {
                    AudioPlayer.getInstance().replay();
                } else {
                    AudioPlayer.getInstance().play(path, loop);
                }
                break;

            case 2:
                AudioPlayer.getInstance().pause();
                break;

            case 3:
                AudioPlayer.getInstance().resume();
                break;

            case 4:
                AudioPlayer.getInstance().stop();
                break;

            case 5:
                AudioPlayer.getInstance().replay();
                break;

            case 6:
                AudioPlayer.getInstance().release();
                break;
        }
    }

    @Override
    public void onUserPromptsChanged(StickerState state) {
        // Prompt changes from the sticker layer fan out to each registered listener in order.
        for (UserPromptListener listener : promptListeners) {
            listener.onPromptsChanged(state);
        }
    }

    @Override
    public void onStateChanged(GroupSceneState state) {
        for (StateListener listener : stateListeners) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Returns null only when the sticker layer is absent; otherwise returns whatever index arrays
     * the layer currently holds.
     */
    public int[][] getFacePoints() {
        if (null != faceStickerLayer) {
            return faceStickerLayer.getIndexes();
        } else {
            return null;
        }
    }


}
