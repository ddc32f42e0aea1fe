/*
 * Reshapes faces (slim, eye and mouth levels and a distortion type) with a FaceWrapEngine.
 * setPreviewSize builds the engine, program, flip FBO and transform program for the given size,
 * and it must run before anything else has an effect. Each setInputTexture draws a vertically
 * flipped copy of the input into distortFbo and hands that texture name to the engine. updateFaces
 * feeds face data in, and render draws the input and then, when faces are present, the engine's
 * warp on top. release2 frees all of these.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.program.FaceTextureProgram;
import com.lanrovo.render.engine.program.TransformProgram;
import com.lanrovo.render.engine.util.FilterUtil;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.stickersdk.facewrap.FaceWrapEngine;

public class FaceDistortComponent extends SubComponent {
    private static final String TAG = "FaceDistortComponent";

    private FaceWrapEngine faceWrapEngine;
    private FaceTextureProgram faceDistortProgram = null;
    private FBO distortFbo = null;
    /**
     * A scale of (1, -1) flips the image vertically when the input is copied for the engine.
     */
    private Matrix flipMatrix = new Matrix();
    private TransformProgram transformProgram = null;

    private int viewWidth = 0;
    private int viewHeight = 0;
    private float slimLevel;
    private float eyeLevel;
    private float mouthLevel;
    /**
     * Holds the last faces array passed to the engine; render uses it only to decide whether the
     * engine draws.
     */
    private float[][] landmarks = null;

    /**
     * -1 means no frame texture has been handed to the engine; it is reset whenever distortFbo is
     * freed, so the next texture name is always sent.
     */
    private int frameTexName = -1;


    public FaceDistortComponent(Context context) {
        super(context, ComponentType.FaceDistort);
    }

    @Override
    public void setPreviewSize(int width, int height) {
        // Rebuilds only when something is missing or the size changed; repeated calls with the
        // same size do nothing.
        if (faceWrapEngine == null
                || faceDistortProgram == null
                || width != viewWidth
                || height != viewHeight) {

            // A zero dimension returns before release2, so any existing engine and programs are
            // kept.
            if (width == 0 || height == 0) {
                return;
            }

            // Frees the old engine, FBO and programs before new ones replace them.
            release2();
            LogUtil.debug(TAG, "init : " + width + " * " + height);
            faceWrapEngine = new FaceWrapEngine(width, height);
            faceWrapEngine.setSlimLevel(slimLevel);
            faceWrapEngine.setEyeLevel(eyeLevel);
            faceWrapEngine.setMouthLevel(mouthLevel);
            faceDistortProgram = new FaceTextureProgram();

            distortFbo = new FBO();
            distortFbo.initFBO();

            transformProgram = new TransformProgram(FilterUtil.getTransformFilter());
            viewWidth = width;
            viewHeight = height;
        }
    }

    @Override
    public void updateConfig(String dir, StickerConfigInfo configInfo) {
        if (configInfo != null) {
            setDistortionType(configInfo.getDistortionType());
        }
    }

    @Override
    public boolean render() {

        if (fbo == null || inputTexture == null || faceDistortProgram == null) {
            return false;
        }

        if (!visible) {
            return false;
        }

        fbo.bindFrameBuffer();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The unwarped input is drawn first as the full frame; the engine then draws over it only
        // when faces have been seen.
        faceDistortProgram.setInputTexture(inputTexture);
        faceDistortProgram.draw();

        if (faceWrapEngine != null && viewWidth != 0 && viewHeight != 0) {
            if (landmarks != null) {
                faceWrapEngine.draw();
            }
        }

        fbo.unbindFrameBuffer();
        return true;
    }

    @Override
    public void updateFaces(float[][] faces, float[][] landmarks, float[][] left_eye, float[][] right_eye, float[][] mouth, float[] left_eye_contour, boolean is_left_eye_blink, int code) {
        if (faceWrapEngine != null) {
            // Stores the first array (faces), not the landmarks argument; render uses it only as a
            // null check.
            this.landmarks = faces;
            faceWrapEngine.updateFaces(faces, landmarks, is_left_eye_blink, code);
        } else {
            // With no engine the face data is dropped and render will skip the warp.
            this.landmarks = null;
        }
    }

    @Override
    public void setInputTexture(Texture texture) {
        super.setInputTexture(texture);
        // transformProgram exists only after setPreviewSize, so before that the texture is stored
        // but not copied.
        if (transformProgram != null) {
            flipMatrix.setScale(1, -1);
            // distortFbo is resized to the incoming texture on every call.
            distortFbo.setTexSize(texture.getWidth(), texture.getHeight());
            distortFbo.bindFrameBuffer();
            transformProgram.setInputTexture(texture);
            transformProgram.setMatrix(flipMatrix);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            transformProgram.draw();
            distortFbo.unbindFrameBuffer();

            // setFrameTexture tells the engine only when the FBO's texture name changes, not on
            // every frame.
            setFrameTexture(distortFbo.getTexName());
        }
    }

    @Override
    public void release2() {
        if (faceWrapEngine != null) {
            faceWrapEngine.release();
            faceWrapEngine = null;
        }
        if (faceDistortProgram != null) {
            faceDistortProgram.recycle();
            faceDistortProgram = null;
        }
        if (distortFbo != null) {
            distortFbo.uninitFBO();
            distortFbo = null;
            // Cleared with the FBO so the new FBO's texture name is sent to the next engine.
            frameTexName = -1;
        }
        if (transformProgram != null) {
            transformProgram.recycle();
            transformProgram = null;
        }
    }

    public void setFrameTexture(int texName) {
        // The same name is ignored; the engine is told once per new texture.
        if (texName != frameTexName) {
            if (faceWrapEngine != null) {
                LogUtil.debug(TAG, "updateFrameTex " + texName);
                faceWrapEngine.updateFrameTexture(texName);
            }
            frameTexName = texName;
        }
    }

    /**
     * Reaches only an existing engine; the type is not stored, so it must be set again after the
     * engine is rebuilt.
     */
    public void setDistortionType(int type) {
        if (faceWrapEngine != null) {
            faceWrapEngine.setDistortionType(type);
        }
    }

    /**
     * The level is kept in a field; it reaches the engine now if the engine exists, and any engine
     * built later by setPreviewSize.
     */
    public void setSlimLevel(float level) {
        slimLevel = level;
        if (faceWrapEngine != null) {
            faceWrapEngine.setSlimLevel(level);
        }
    }

    public void setEyeLevel(float level) {
        eyeLevel = level;
        if (faceWrapEngine != null) {
            faceWrapEngine.setEyeLevel(level);
        }
    }

    public void setMouthLevel(float level) {
        mouthLevel = level;
        if (faceWrapEngine != null) {
            faceWrapEngine.setMouthLevel(level);
        }
    }

    @Override
    public boolean isTerminal() {
        return false;
    }
}
