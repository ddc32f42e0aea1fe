/*
 * Chains a list of face and sticker sub-components into one render step. setComponentTypes builds
 * the list and sorts it by order, setStickerPath and setPreviewSize push a sticker config and a
 * frame size into it, and updateFaces feeds face data each frame. render runs the sub-components
 * in ascending order, passing each output texture on to the next, alternating two private FBOs,
 * and finally copies the result into the component's own FBO. Slim and eye-enlarge levels come
 * from the sticker config blended with user levels and go to the FaceDistort sub-component; other
 * sticker kinds get a single clamped distortion level instead.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanrovo.render.engine.renderer.StickerRenderer;
import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.manager.ComponentUtil;
import com.lanrovo.render.engine.program.EmptyFilterProgram;
import com.lanrovo.render.engine.util.FilterMapHelper;
import com.lanrovo.render.engine.util.RestoreUtil;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 贴纸整合类
 */
public class StickerSingleComponent extends BaseComponent {
    private static final String LOG_TAG = "StickerSingleComponent";

    /**
     * Starting enlarge and slim levels before any sticker config is applied, taken from the
     * StickerConfigInfo presets.
     */
    private final static float defaultEnlarge = StickerConfigInfo.PRE_ENLARGE_LEVEL;
    private final static float defaultSlim = StickerConfigInfo.PRE_SLIM_LEVEL;

    private StickerComponent stickerComponent = null;
    /**
     * Two render targets that render alternates between, so a sub-component never draws into the
     * texture it is reading; created in init and freed in release.
     */
    private FBO[] fbos = null;
    private int previewWidth = 0;
    private int previewHeight = 0;
    private String stickerPath = null;
    private StickerConfigInfo configInfo = null;
    /**
     * Sticker-side level last passed to setEnlargeLevel; refreshLevels reapplies it and slimLevel
     * after the user levels or the frame size change.
     */
    private float enlargeLevel = defaultEnlarge;//放大眼睛

    private float slimLevel = defaultSlim;//瘦脸
    private boolean skipMakeup = false;
    /**
     * User levels on a 0 to 1 scale where 0.5 leaves the sticker's own level unchanged;
     * setSlimLevel and setEnlargeLevel show how they blend.
     */
    private float slimFaceLevel = 0.5f; //瘦脸级别
    private float enlargeEyeLevel = 0.5f; //放大眼睛级别
    /**
     * False after setComponentTypes got no types; findComponent then returns null and addComponent
     * does nothing.
     */
    private boolean hasComponents = false;

    private EmptyFilterProgram renderer;
    private List<SubComponent> components;

    public StickerSingleComponent(Context context) {
        super(context, ComponentType.StickerSingle);
        // init must run before setComponentTypes, because the FaceSticker sub-component is handed
        // the stickerComponent that init creates.
        init(context, false);
        setComponentTypes(ComponentUtil.getSnapStickerComponents());
    }

    @Override
    public void init(Context context, boolean isReInit) {
        // Each call allocates a new pair of FBOs and a new shared StickerComponent.
        super.init(context, isReInit);
        fbos = new FBO[2];
        for (int i = 0; i < fbos.length; i++) {
            fbos[i] = new FBO();
            fbos[i].initFBO();
        }
        stickerComponent = new StickerComponent(context);
    }

    @Override
    public void release() {
        if (fbos != null) {
            for (FBO fbo : fbos) {
                fbo.uninitFBO();
            }
            fbos = null;
        }

        if (components != null && components.size() > 0) {
            for (SubComponent component : components) {
                if (component != null) {
                    component.release2();
                }
            }
            components.clear();
            components = null;

        }

        if (renderer != null) {
            renderer.recycle();
            renderer = null;
        }
    }

    @Override
    public boolean render() {
        // Without an output FBO or an input texture nothing is drawn and false is returned.
        if (fbo == null || (inputTexture == null)) {
            return false;
        }
        int width = inputTexture.getWidth();
        int height = inputTexture.getHeight();
        Texture preOutputTexture = inputTexture;

        if (components != null && components.size() > 0) {
            // The index starts at 1 and advances only when a sub-component draws. For
            // sub-components A, B, C where B returns false: A draws into fbos[1], B reads A's
            // texture and is offered fbos[0] but draws nothing, and C reads A's texture again and
            // draws into fbos[0].
            int fboIndex = 1;
            for (SubComponent item : components) {
                if (item == null) {
                    continue;
                }

                fboIndex = fboIndex % fbos.length;
                //传递帧格式给组件
                fbos[fboIndex].setTexSize(width, height);
                item.setFbo(fbos[fboIndex]);
                item.setInputTexture(preOutputTexture);

                // Landmarks are copied from the FaceSticker sub-component just before the particle
                // sub-component draws, so it gets the latest tracking.
                if (item.getType() == ComponentType.StickerParticle) {
                    updateParticles();//更新粒子特效
                }

                // A sub-component that returns false leaves preOutputTexture unchanged, so the
                // next one reads the same input.
                if (item.render()) {
                    preOutputTexture = item.getOutputTexture();
                    fboIndex++;
                }


            }
        }


        // Copies the last texture of the chain, or the original input when no sub-component drew,
        // into the component's own FBO; the copy program is created on the first render.
        fbo.bindFrameBuffer();
        if (renderer == null) {
            renderer = new EmptyFilterProgram();
        }
        renderer.setSourceTexture(preOutputTexture);
        renderer.draw();
        fbo.unbindFrameBuffer();
        return true;
    }

    /**
     * Needs both the FaceSticker and the StickerParticle sub-components, otherwise does nothing;
     * the particles get the inverse of mirrored.
     */
    private void updateParticles () {
        FaceStickerComponent faceStickerComponent = (FaceStickerComponent) findComponent(ComponentType.FaceSticker);
        if (faceStickerComponent != null) {
            float[][] dstCachedFace = faceStickerComponent.getLandmarks();
            StickerParticleComponent stickerParticleComponent = (StickerParticleComponent) findComponent(ComponentType.StickerParticle);
            if (stickerParticleComponent != null) {
                stickerParticleComponent.setCachedLandMarks(dstCachedFace, !mirrored);
            }
        }
    }

    /**
     * A null or empty path leaves the current filter unchanged; otherwise the Filter found by path
     * is applied with the given opacity to the Filter sub-component, if there is one.
     */
    public void setFilter(String filter, int opacity) {
        if (!TextUtils.isEmpty(filter)) {
            Filter filterObj = FilterMapHelper.getInstance(context).getFilterByPath(filter);
            FilterComponent filterComponent = (FilterComponent) findComponent(ComponentType.Filter);
            if (filterComponent != null) {
                filterComponent.setFilter(filterObj, opacity);
            }
        }
    }

    public void setStickerPath(String path) {
        // Returns early only when a non-null path equals the stored one, so a repeated null
        // reloads the default config each time, while a repeated empty string returns here.
        if (path != null && path.equals(stickerPath)) {
            return;
        }
        stickerPath = path;
        String allStickersPath = null;
        if (!TextUtils.isEmpty(path)) {
            configInfo = new StickerConfigInfo(context, path + "Config");
        } else {
            //路径为空时使用默认贴纸路径
            path = "sticker/" + "-1000" + ".bundle";
            configInfo = new StickerConfigInfo(context, path + "Config");
        }

        // configInfo was just constructed, so this always holds; allStickersPath is the path whose
        // config was actually loaded.
        if (configInfo != null) {
            allStickersPath = path;
        }

        //更新单贴纸子组件
        if (components != null && allStickersPath != null) {
            updateComponents(allStickersPath, configInfo);
        }


        //apply effect
        if ("sticker/-1000.bundle".endsWith(path)) {
            applyConfig(configInfo);
        } else {
            applyStickerConfig(configInfo);
        }

    }

    /**
     * Resets the user levels first: when the config has no makeup and skipMakeup is off, they are
     * restored through RestoreUtil; otherwise both go back to the neutral 0.5. Normal stickers
     * then apply the config's enlarge and slim levels through the blending setters, and other
     * stickers get only the clamped distortion.
     */
    private void applyConfig(StickerConfigInfo configInfo) {

        if (configInfo.isMakeupEmpty() && !skipMakeup) {
            slimFaceLevel = RestoreUtil.getSlimFaceLevel(this.context);
            enlargeEyeLevel = RestoreUtil.getEnlargeEyeLevel(this.context);
        } else {
            slimFaceLevel = 0.5f;
            enlargeEyeLevel = 0.5f;
        }

        if (configInfo == null || configInfo.isNormalSticker()) {
            setEnlargeLevel(configInfo.getEnLargeLevel());
            setSlimLevel(configInfo.getSlimLevel());
        } else {
            applyDistortion();
        }
    }


    /**
     * Reads the FaceSticker sub-component's face indices; returns null when that sub-component is
     * absent, and setFaceIndexes then does nothing.
     */
    public int[] getFaceIndexes() {
        FaceStickerComponent stickerComponent = (FaceStickerComponent) findComponent(ComponentType.FaceSticker);
        return stickerComponent != null ? stickerComponent.getIndices() : null;
    }

    public void setFaceIndexes(int[] indexes) {
        FaceStickerComponent stickerComponent = (FaceStickerComponent) findComponent(ComponentType.FaceSticker);
        if (stickerComponent != null) {
            stickerComponent.setIndices(indexes);
        }
    }

    public void setFaceScale(float scale) {
        FaceStickerComponent stickerComponent = (FaceStickerComponent) findComponent(ComponentType.FaceSticker);
        if (stickerComponent != null) {
            stickerComponent.setIntensity(scale);
        }
    }

    /**
     * Stores the frame and chain indices, then forwards the face data to every sub-component, with
     * needsUpdate as the frame-rate-smooth flag. The FaceSticker sub-component also gets tracking
     * with the renderer's mirror and flip state, but only when stickerRenderer is non-null.
     */
    public void updateFaces(float[][] faceLandmarks, float[][] dstEye, float[][] dstNose,
                            float[][] dstMouth, float[][] dstFaceBorder, float[] rotateCatFeature, int faceCount, int frameIndex, int chainIndex, StickerRenderer stickerRenderer) {
        this.frameIndex = frameIndex;
        this.chainIndex = chainIndex;

        // 解析人脸到子模块
        if (components != null) {
            for (SubComponent component : components) {
                if (component != null) {
                    component.updateFaces(faceLandmarks, dstEye, dstNose, dstMouth, dstFaceBorder, rotateCatFeature, needsUpdate, faceCount);
                }
            }
        }

        FaceStickerComponent faceStickerComponent = (FaceStickerComponent) findComponent(ComponentType.FaceSticker);
        if (faceStickerComponent != null) {
            if (stickerRenderer != null) {
                faceStickerComponent.updateTracking(faceLandmarks, dstEye, needsUpdate, bypass, stickerRenderer.isMirror(), stickerRenderer.isFlip());
            }
        }

    }

    /**
     * On the first call (either stored dimension is 0), the size goes straight to the
     * sub-components. Later, only a real change calls updateComponents, which resends the size and
     * the current config and returns early when stickerPath is empty. Levels are reapplied on
     * every call. Example: 720x1280 twice only refreshes levels; a following 1080x1920 reloads the
     * configs.
     */
    public void setPreviewSize(int width, int height) {
        Log.d(LOG_TAG, "setPreviewSize  preWidth = " + width + ", " + height + ", mPreW=" + previewWidth + ", " + previewHeight);
        if (previewWidth == 0 || previewHeight == 0) {
            if (components != null) {
                for (SubComponent item : components) {
                    if (item != null) {
                        item.setPreviewSize(width, height);
                    }
                }
            }
            previewWidth = width;
            previewHeight = height;

        } else {
            if (previewWidth != width || previewHeight != height) {
                previewWidth = width;
                previewHeight = height;
                updateComponents(stickerPath, configInfo);
            }
        }

        refreshLevels();
    }


    /**
     * Runs the same steps as applyConfig; setStickerPath picks it for paths other than the default
     * bundle.
     */
    private void applyStickerConfig(StickerConfigInfo configInfo) {
        if (configInfo.isMakeupEmpty() && !skipMakeup) {
            slimFaceLevel = RestoreUtil.getSlimFaceLevel(this.context);
            enlargeEyeLevel = RestoreUtil.getEnlargeEyeLevel(this.context);
        } else {
            slimFaceLevel = 0.5f;
            enlargeEyeLevel = 0.5f;
        }

        if (configInfo == null || configInfo.isNormalSticker()) {
            setEnlargeLevel(configInfo.getEnLargeLevel());
            setSlimLevel(configInfo.getSlimLevel());
        } else {
            applyDistortion();
        }
    }

    /**
     * Stores the user level; only for normal stickers or a missing config does it recompute from
     * the stored sticker slimLevel at once. Other stickers just keep the value.
     */
    public void setSlimFaceLevel(float slimFaceLevel) {
        this.slimFaceLevel = slimFaceLevel;
        if (configInfo == null || configInfo.isNormalSticker()) {
            setSlimLevel(slimLevel);
        }
    }


    public void setEnlargeEyeLevel(float enlargeEyeLevel) {
        this.enlargeEyeLevel = enlargeEyeLevel;
        if (configInfo == null || configInfo.isNormalSticker()) {
            setEnlargeLevel(enlargeLevel);
        }
    }


    /**
     * Reapplies the stored sticker levels for normal stickers, or the clamped distortion for
     * others.
     */
    public void refreshLevels() {
        applyLevels(enlargeLevel, slimLevel);
    }

    private void applyLevels(float enlargeLevel, float slimLevel) {
        if (configInfo == null || configInfo.isNormalSticker()) {
            setEnlargeLevel(enlargeLevel);
            setSlimLevel(slimLevel);
        } else {
            applyDistortion();
        }
    }

    public void setSlimLevel(float slimLevel) {
        this.slimLevel = slimLevel;
        FaceDistortComponent cpuComponent = (FaceDistortComponent) findComponent(ComponentType.FaceDistort);
        if (cpuComponent != null) {
            double actuallySlimLevel;
            if (slimFaceLevel >= 0.5f) {
                // At 0.5 or above, the result moves linearly from slimLevel toward 1: with
                // slimLevel 0.4 and slimFaceLevel 0.75 it is 0.4 + 0.6 × 0.25 × 2 = 0.7, and
                // slimFaceLevel 1.0 gives 1.
                actuallySlimLevel = slimLevel + (double) (1 - slimLevel) * (slimFaceLevel - 0.5) * 2;
            } else {
                // Below 0.5 it scales toward 0: slimFaceLevel 0.25 gives 0.4 × 0.25 × 2 = 0.2, and
                // 0 gives 0.
                actuallySlimLevel = slimLevel * slimFaceLevel * 2;
            }
            // Capped at 1, with no lower bound, and sent to the FaceDistort sub-component.
            cpuComponent.setSlimLevel((float) Math.min(actuallySlimLevel, 1));
        }
    }

    public void setEnlargeLevel(float enlargeLevel) {
        this.enlargeLevel = enlargeLevel;
        FaceDistortComponent cpuComponent = (FaceDistortComponent) findComponent(ComponentType.FaceDistort);
        if (cpuComponent != null) {
            double actuallyEnlargeLevel;
            if (enlargeEyeLevel >= 0.5f) {
                // Same blend with 0.15 as the top: enlargeLevel 0.05 and enlargeEyeLevel 0.75 give
                // 0.05 + 0.10 × 0.25 × 2 = 0.1, and 1.0 gives 0.15.
                actuallyEnlargeLevel = enlargeLevel + (double) (0.15f - enlargeLevel) * (enlargeEyeLevel - 0.5) * 2;
            } else {
                // Below 0.5: enlargeEyeLevel 0.25 gives 0.05 × 0.25 × 2 = 0.025.
                actuallyEnlargeLevel = enlargeLevel * enlargeEyeLevel * 2;
            }
            // The value sent never exceeds 0.15, even when the config's enlargeLevel does.
            cpuComponent.setEyeLevel((float) Math.min(actuallyEnlargeLevel, 0.15f));
        }
    }

    private void applyDistortion() {
        // Does nothing without a config or a FaceDistort sub-component; otherwise the config's
        // level is clamped, so 1.7 becomes 1.0 and -3 becomes -1.0, and sent as the mouth level.
        if (configInfo == null) {
            return;
        }
        FaceDistortComponent cpuComponent = (FaceDistortComponent) findComponent(ComponentType.FaceDistort);
        if (cpuComponent == null) {
            return;
        }

        double distortionLevel;
        distortionLevel = Math.min(1.0f, Math.max(-1.0f, configInfo.getDistortionLevel())); // clamp to [-1,1]
        cpuComponent.setMouthLevel((float) distortionLevel);
    }


    public void setSkipMakeup(boolean skipMakeup) {
        // Read only by applyConfig and applyStickerConfig, so it takes effect at the next
        // setStickerPath.
        this.skipMakeup = skipMakeup;
    }

    public void setComponentTypes(ComponentType[] types) {

        // Null or empty types mark the component as having no sub-components but leave any old
        // list in place. Otherwise the old sub-components are released and a fresh list is built
        // from the factory, skipping types it cannot create.
        if (types == null || (types != null && types.length == 0)) {
            hasComponents = false;
            return;
        }

        hasComponents = true;
        if (components != null) {
            for (int i = 0; i < components.size(); i++) {
                SubComponent videoBaseComponent = components.get(i);
                videoBaseComponent.release();
            }
            components = null;
        }
        components = new ArrayList<>();

        for (int i = 0; i < types.length; i++) {
            ComponentType t = types[i];
            SubComponent videoBaseComponent = ComponentFactory.createSubComponent(t, context);
            if (videoBaseComponent == null) {
                continue;
            }
            // FaceSticker sub-components share this component's StickerComponent, the one
            // reloadStickers and setStickerListener also reach.
            if (videoBaseComponent instanceof FaceStickerComponent) {
                ((FaceStickerComponent) videoBaseComponent).setStickerComponent(stickerComponent);
            }
            addComponent(videoBaseComponent);
        }

    }


    // 添加组件
    private void addComponent(SubComponent item) {
        if (!hasComponents) {
            return;
        }

        // A sub-component whose order is already present is dropped, so of two types with the same
        // order only the first is kept; sorting after each add keeps the list in render order.
        if (hasComponent(item.getOrder())) {
            return;
        }
        components.add(item);
        sortComponents();
    }

    private boolean hasComponent(int order) {
        if (!hasComponents) {
            return false;
        }

        for (BaseComponent component : components) {
            if (component.getOrder() == order) {
                return true;
            }
        }
        return false;
    }

    // 组件排序
    private void sortComponents() {
        if (components == null) {
            return;
        }

        Collections.sort(components, new Comparator<SubComponent>() {
            @Override
            public int compare(SubComponent lhs, SubComponent rhs) {
                // Ascending order, which is the sequence render runs the sub-components in.
                return lhs.getOrder() - rhs.getOrder();
            }
        });
    }

    /**
     * Returns the first sub-component of that type by linear search, or null when there is none or
     * hasComponents is false.
     */
    public SubComponent findComponent(ComponentType type) {
        if (!hasComponents) {
            return null;
        }

        for (SubComponent component : components) {
            if (component.getType() == type) {
                return component;
            }
        }
        return null;
    }


    //更新组件
    private void updateComponents(String allStickersPath, StickerConfigInfo configInfo) {
        if (components == null || components.size() <= 0 || TextUtils.isEmpty(allStickersPath) || configInfo == null) {
            return;
        }

        for (SubComponent item : components) {
            if (item == null) {
                continue;
            }
            // The size is set before updateConfig, so it is current when the config is applied.
            item.setPreviewSize(previewWidth, previewHeight);
            item.updateConfig(allStickersPath, configInfo);
        }
    }


    public void reloadStickers() {
        if (stickerComponent != null) {
            // Only ends the current frame of the shared StickerComponent.
            stickerComponent.finishFrame();
        }


    }

    public void setStickerListener(StickerComponent.LoopListener listener) {
        if (stickerComponent != null) {
            stickerComponent.setLoopListener(listener);
        }
    }

    public StickerConfigInfo getConfigInfo() {
        return configInfo;
    }

    @Override
    public boolean isTerminal() {
        return false;
    }
}
