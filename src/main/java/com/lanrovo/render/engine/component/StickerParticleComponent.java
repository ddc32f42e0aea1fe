/*
 * Draws a particle effect over the input: render copies the input into an offscreen frame buffer,
 * lets StickerParticleEngine draw particles on top, and then copies the result into the
 * component's fbo. updateConfig builds the engine from a JSON path and the config's particle
 * infos, updateFaces passes landmarks to it, and setCachedLandMarks decides whether render replays
 * the engine's cache or draws with the given landmarks. Frame buffers and programs are created
 * lazily in render and rebuilt when the input size changes, and release2 frees them together with
 * the engine.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.particle.StickerParticleEngine;
import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.glutils.BaseProgram;
import com.cydelor.particlelib.glutils.FrameBufferUtil;

public class StickerParticleComponent extends StickerSubComponent {

    private StickerParticleEngine particleEngine = null;

    private BaseProgram inputProgram;
    private BaseProgram outputProgram;
    private FrameBufferUtil frameBuffer;
    private FrameBufferUtil secondFrameBuffer;

    private int landMarkWidth;
    private int landMarkHeight;
    private float[][] landMarks;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private float[][] cachedLandMarks;
    private boolean useCache;

    private String particleKey = null;

    public StickerParticleComponent(Context context) {
        super(context, ComponentType.StickerParticle);
        init(context, false);
    }

    @Override
    public boolean isTerminal() {
        return false;
    }

    @Override
    public boolean render() {
        // With no faces, no engine, no input or no fbo, the particle library is still called with
        // (0L, -1L) and false is returned, so nothing is drawn for the frame.
        if (landMarks == null || landMarks.length == 0 || this.particleEngine == null) {
            BZParticleUtil.particlesOnDrawFrame(0L, -1L);

            return false;
        }

        if (this.inputTexture == null || this.fbo == null) {
            BZParticleUtil.particlesOnDrawFrame(0L, -1L);

            return false;
        }

        // A change in input size frees all GL objects so the code below rebuilds them at the new
        // size; for example, going from 720x1280 to 1080x1920 gives new frame buffers at
        // 1080x1920.
        if (viewWidth != this.inputTexture.getWidth() || viewHeight != this.inputTexture.getHeight()) {
            if (frameBuffer != null) {
                frameBuffer.release();
                frameBuffer = null;
            }

            if (outputProgram != null) {
                outputProgram.release();
                outputProgram = null;
            }

            if (inputProgram != null) {
                inputProgram.release();
                inputProgram = null;
            }

            if (secondFrameBuffer != null) {
                secondFrameBuffer.release();
                secondFrameBuffer = null;
            }
        }

        viewWidth = this.inputTexture.getWidth();
        viewHeight = this.inputTexture.getHeight();

        if (frameBuffer == null) {
            frameBuffer = new FrameBufferUtil(this.inputTexture.getWidth(), this.inputTexture.getHeight());
        }

        if (outputProgram == null) {
            outputProgram = new BaseProgram(false);
        }

        if (inputProgram == null) {
            inputProgram = new BaseProgram(false);
        }

        if (secondFrameBuffer == null) {
            secondFrameBuffer = new FrameBufferUtil(this.inputTexture.getWidth(), this.inputTexture.getHeight());
        }

        frameBuffer.bindFrameBuffer();
        inputProgram.draw(this.inputTexture.getTexName());
        GLES20.glDisable(GLES20.GL_BLEND);

        // The landmarks from updateFaces only decide the early return above; drawing uses the
        // engine's cache or cachedLandMarks, both set through setCachedLandMarks.
        if (useCache) {
            this.particleEngine.drawCache();
        } else {
            this.particleEngine.draw(cachedLandMarks);
        }
        frameBuffer.unbindFrameBuffer();

        // The frame buffer's texture, holding the input plus particles, is copied into fbo, which
        // becomes this component's output.
        fbo.bindFrameBuffer();
        outputProgram.draw(frameBuffer.getFrameBufferTextureID());
        fbo.unbindFrameBuffer();

        return true;
    }

    @Override
    public void setPreviewSize(int width, int height) {
        this.landMarkHeight = width;
        this.landMarkWidth = height;
    }

    @Override
    public void updateConfig(String jsonPath, StickerConfigInfo configInfo) {
        if (configInfo == null || jsonPath == null) {
            return;
        }

        // The same JSON path with an engine already present returns early, so the engine and its
        // particle state are not rebuilt.
        if (this.particleEngine != null && !TextUtils.isEmpty(this.particleKey) && this.particleKey.equals(jsonPath)) {
            return;
        }

        if (this.particleEngine != null) {
            this.particleEngine.onPause();
            this.particleEngine.release();
            this.particleEngine = null;
        }

        this.particleEngine = new StickerParticleEngine(this.context, jsonPath, configInfo.getParticleInfos());
        this.particleKey = jsonPath;
    }

    @Override
    public void updateFaces(float[][] landMarks, float[][] faceRect, float[][] faceAngles, float[][] fullScreenLandMarks, float[][] arPoses, float[] gestureInfos, boolean isTouchDetect, int gesture) {
        this.landMarks = landMarks;

        // Landmarks reach the engine only after setPreviewSize has set both landmark dimensions to
        // nonzero values.
        if (this.particleEngine != null && this.landMarkWidth != 0 && this.landMarkHeight != 0) {
            particleEngine.setLandMarks(landMarks, landMarkWidth, landMarkHeight, isTouchDetect);
        }
    }

    @Override
    public void release2() {
        // The engine is paused before it is released.
        if (this.particleEngine != null) {
            particleEngine.onPause();
            particleEngine.release();
            particleEngine = null;
        }

        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }

        if (outputProgram != null) {
            outputProgram.release();
            outputProgram = null;
        }

        if (inputProgram != null) {
            inputProgram.release();
            inputProgram = null;
        }

        if (secondFrameBuffer != null) {
            secondFrameBuffer.release();
            secondFrameBuffer = null;
        }
    }

    public void setCachedLandMarks(float[][] cachedLandMarks, boolean useCache) {
        this.cachedLandMarks = cachedLandMarks;
        this.useCache = useCache;
    }
}
