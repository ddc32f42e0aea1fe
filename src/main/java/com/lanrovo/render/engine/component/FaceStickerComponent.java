/*
 * Forwards every pipeline call to a StickerComponent set through setStickerComponent, so two
 * stages can share one sticker engine; this class draws its back layer with pasteBack, and
 * FaceMaskComponent draws its front layer. When no sticker component is set, most calls do
 * nothing, render returns false and the getters return null or the base output. Face data arrives
 * through updateTracking, not through updateFaces.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class FaceStickerComponent extends SubComponent {
    /**
     * May be null until set; it is shared, so a release through one stage affects every stage
     * holding the same object.
     */
    protected StickerComponent stickerComponent;

    public void setStickerComponent(StickerComponent component) {
        stickerComponent = component;
    }


    public FaceStickerComponent(Context context) {
        super(context, ComponentType.FaceSticker);
        init(context, false);
    }

    @Override
    public void setPreviewSize(int width, int height) {
        // Frees the sticker's GL resources before passing on the new size.
        release2();
        if (stickerComponent != null) {
            stickerComponent.setPreviewSize(width, height);
        }
    }

    @Override
    public void updateConfig(String dir, StickerConfigInfo configInfo) {
        if (stickerComponent != null) {
            stickerComponent.updateConfig(dir, configInfo);
        }
    }

    public FaceStickerComponent(Context context, ComponentType componentType) {
        super(context, componentType);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean checkFirstSurface) {
        super.init(context, checkFirstSurface);
    }

    @Override
    public void setInputTexture(Texture texture) {
        if (stickerComponent != null) {
            stickerComponent.setInputTexture(texture);
        }
    }

    @Override
    public Texture getOutputTexture() {
        if (stickerComponent != null) {
            return stickerComponent.getOutputTexture();
        }
        // With no sticker component the output falls back to the base class texture.
        return super.getOutputTexture();
    }

    @Override
    public void setFbo(FBO fbo) {
        // The FBO is passed on to the sticker component and is not stored here.
        if (stickerComponent != null) {
            stickerComponent.setFbo(fbo);
        }
    }

    @Override
    public void release() {
        if (stickerComponent != null) {
            stickerComponent.release();
        }
    }

    @Override
    public boolean render() {
        if (stickerComponent != null) {
            return stickerComponent.pasteBack();
        }
        return false;
    }

    /**
     * Left empty; tracking data reaches the sticker component only through updateTracking.
     */
    @Override
    public void updateFaces(float[][] faceRect,
                            float[][] coordinates,
                            float[][] eyePos,
                            float[][] faceVisible,
                            float[][] meshIndex,
                            float[] positionMatrix,
                            boolean isFaceValid,
                            int faceCount) {
    }

    @Override
    public void release2() {
        if (stickerComponent != null) {
            stickerComponent.release2();
        }
    }

    @Override
    public boolean isTerminal() {
        return false;
    }

    /**
     * Returns null when no sticker component is set.
     */
    public int[] getIndices() {
        if (stickerComponent != null) {
            return stickerComponent.getShowIndexes();
        }
        return null;
    }

    public float[][] getLandmarks() {
        if (stickerComponent != null) {
            return stickerComponent.getStickerResult();
        }
        return null;
    }

    public void setIndices(int[] indices) {
        if (stickerComponent != null) {
            stickerComponent.setShowIndexes(indices);
        }
    }

    /**
     * The intensity is passed to the sticker component's setVolume unchanged.
     */
    public void setIntensity(float intensity) {
        if (stickerComponent != null) {
            stickerComponent.setVolume(intensity);
        }
    }

    /**
     * All six values go to setLandmarks as they are; with no sticker component they are dropped.
     */
    public void updateTracking(float[][] faceInfo, float[][] boundingRect, boolean sourceValid,
                               boolean sourceTwoEyesOpen, boolean sourceOneEyeOpen, boolean updateRequired) {

        if (stickerComponent != null) {
            stickerComponent.setLandmarks(faceInfo, boundingRect, sourceValid,
                    sourceTwoEyesOpen, sourceOneEyeOpen, updateRequired);
        }
    }
}
