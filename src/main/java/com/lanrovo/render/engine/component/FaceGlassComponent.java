/*
 * Draws 3D glasses on faces with a ThreeDimensionEngine. setPreviewSize creates the engine only
 * when DetectUtils.checkIsUls() is true and the size is nonzero, and updateConfig then loads the
 * first glasses texture. Once glasses are loaded, setFbo swaps in this component's own depth FBO,
 * updateFaces passes 3D face data to the engine, and render draws the input followed by the
 * glasses with blending on. glassesLoaded gates setFbo, updateFaces and render, so the order is
 * setPreviewSize, then updateConfig, then setFbo and rendering.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.data.ThreeDimenStickerInfo;
import com.lanrovo.render.engine.program.FaceTextureProgram;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.FBOWithDepth;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.mediabridgelib.util.BZFileUtil;
import com.cydelor.stickersdk.threedimension.ThreeDimensionEngine;

import java.io.IOException;
import java.io.InputStream;

public class FaceGlassComponent extends SubComponent {
    private static final String TAG = "FaceGlassComponent";

    private FaceTextureProgram faceProgram = null;
    private ThreeDimensionEngine threeDimEngine;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private FBOWithDepth depthFbo = null;
    private float[][] landmarks = null;
    /**
     * Becomes true only after a bitmap is decoded and handed to the engine; any failure in
     * loadGlasses sets it back to false.
     */
    private boolean glassesLoaded = false;
    private String glassesDir = null;
    private ThreeDimenStickerInfo[] glassesInfos = null;

    public FaceGlassComponent(Context context) {
        super(context, ComponentType.FaceGlass);
    }

    @Override
    public void setPreviewSize(int width, int height) {
        // If the check fails or either size is zero, only the engine is torn down; faceProgram and
        // depthFbo are kept.
        if (!DetectUtils.checkIsUls() || width == 0 || height == 0) {
            if (threeDimEngine != null) {
                threeDimEngine.release();
            }
            threeDimEngine = null;
        } else {
            if (threeDimEngine == null
                    || faceProgram == null
                    || width != viewWidth
                    || height != viewHeight) {

                // release2 also frees depthFbo, so setFbo creates a new one for the new size.
                release2();
                viewWidth = width;
                viewHeight = height;
                threeDimEngine = new ThreeDimensionEngine(viewWidth, viewHeight);
                faceProgram = new FaceTextureProgram();
                if (glassesLoaded) {
                    loadGlasses(glassesDir, glassesInfos);
                }
            }
        }

        // Logs on every call that leaves no engine, including the zero-size case.
        if (threeDimEngine == null) {
            LogUtil.error(TAG, "init ERROR!!!");
        }
    }

    @Override
    public void updateConfig(String dir, StickerConfigInfo configInfo) {
        if (configInfo != null) {
            // A null config leaves the earlier glasses state as it was.
            loadGlasses(dir, configInfo.get3DStickerInfos());
        }

    }

    @Override
    public void setInputTexture(Texture texture) {
        super.setInputTexture(texture);
    }

    @Override
    public Texture getOutputTexture() {
        return super.getOutputTexture();
    }

    @Override
    public void setFbo(FBO fbo) {
        // While glasses are loaded the passed FBO is replaced by a depth FBO; it is created once,
        // sized from the FBO passed at that time.
        if (glassesLoaded) {
            if (depthFbo == null) {
                depthFbo = new FBOWithDepth();
                depthFbo.initFBO();
                depthFbo.setTexSize(fbo.getWidth(), fbo.getHeight());
            }
            super.setFbo(depthFbo);
        } else {
            // Without glasses the depth FBO is freed and super.setFbo is not called, so the fbo
            // field keeps whatever it held before.
            if (depthFbo != null) {
                depthFbo.uninitFBO();
                depthFbo = null;
            }
        }
    }

    @Override
    public void release() {

    }

    @Override
    public boolean render() {
        // The size test fails only when both sides are zero.
        if (fbo == null
                || threeDimEngine == null
                || faceProgram == null
                || inputTexture == null
                || (viewWidth == 0 && viewHeight == 0)) {
            return false;
        }

        if (landmarks == null || !glassesLoaded) {
            return false;
        }

        fbo.bindFrameBuffer();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Blending is turned on so the engine's glasses blend over the face drawn first, and it is
        // turned off after unbinding so later stages start with blending disabled.
        GLES20.glEnable(GLES20.GL_BLEND);

        faceProgram.setInputTexture(inputTexture);
        faceProgram.draw();

        threeDimEngine.draw();

        fbo.unbindFrameBuffer();
        GLES20.glDisable(GLES20.GL_BLEND);
        return true;
    }

    @Override
    public void updateFaces(float[][] faceRect,
                            float[][] coordinates,
                            float[][] eyePos,
                            float[][] faceVisible,
                            float[][] meshIndex,
                            float[] positionMatrix,
                            boolean isFaceValid,
                            int faceCount) {
        // Data reaches the engine only once glasses are loaded and both arrays are present;
        // otherwise landmarks is cleared and render skips drawing.
        if (threeDimEngine != null && glassesLoaded && eyePos != null && faceVisible != null) {
            landmarks = faceVisible;
            threeDimEngine.updateFaces(eyePos,
                    faceVisible,
                    coordinates,
                    meshIndex,
                    positionMatrix,
                    isFaceValid,
                    faceCount);
        } else {
            landmarks = null;
        }
    }

    @Override
    public void release2() {
        if (threeDimEngine != null) {
            threeDimEngine.release();
            threeDimEngine = null;
        }
        if (faceProgram != null) {
            faceProgram.recycle();
            faceProgram = null;
        }
        if (depthFbo != null) {
            depthFbo.uninitFBO();
            depthFbo = null;
        }
    }

    @Override
    public boolean isTerminal() {
        return false;
    }

    /**
     * Uses only the first sticker info and reads "<base><name>/<name>_0.png"; for the name g1 that
     * is base + "g1/g1_0.png". Without an engine nothing is loaded, so this must follow
     * setPreviewSize.
     */
    public void loadGlasses(String baseDirPath, ThreeDimenStickerInfo[] glassInfos) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        glassesDir = baseDirPath;
        glassesInfos = glassInfos;

        try {
            if (glassInfos == null || glassInfos.length <= 0) {
                glassesLoaded = false;
                return;
            }
            ThreeDimenStickerInfo info = glassInfos[0];
            if (threeDimEngine != null) {
                inputStream = BZFileUtil.openInputStream(baseDirPath + info.name
                        + "/" + info.name + "_0.png", this.context);
                bitmap = BitmapFactory.decodeStream(inputStream, null, null);
                if (bitmap != null) {
                    glassesLoaded = true;
                    // The bitmap is recycled right after being handed to the engine, together with
                    // info.templeLength.
                    threeDimEngine.setStickerTexture(bitmap, null, bitmap.getWidth(), bitmap.getHeight(), info.templeLength);
                    bitmap.recycle();
                    return;
                }
            }
        } catch (Exception e) {
            // Exceptions are printed, and control then falls through to clear glassesLoaded, even
            // if it had already been set true.
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // reached when no texture could be loaded
        glassesLoaded = false;
    }
}
