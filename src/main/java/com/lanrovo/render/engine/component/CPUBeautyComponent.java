/*
 * Runs the CPU beauty path: raw frame bytes and landmarks are pushed in through processFrame, and
 * render draws the CPUBeautyProgram's result into the FBO. setInputTexture is ignored, so this
 * stage takes no texture from earlier stages, and isTerminal returns true. The mirror flag set by
 * setNeedsUpdate is passed with each frame. When the component is hidden it still draws, but with
 * smoothing set to 0.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.GLES20;

import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.program.CPUBeautyProgram;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class CPUBeautyComponent extends BaseComponent {

    private static final float DEFAULT_BEAUTY_LEVEL = StickerConfigInfo.PRE_BEAUTY_LEVEL;
    private static final float DEFAULT_WHITE_LEVEL = StickerConfigInfo.PRE_WHITE_LEVEL;

    private CPUBeautyProgram beautyProgram;
    private float beautyLevel = DEFAULT_BEAUTY_LEVEL;
    private float whiteLevel = DEFAULT_WHITE_LEVEL;
    /**
     * Kept in the 0..1 range here and sent to the program as a whole percent.
     */
    private float smoothLevel = 0.5f;
    private boolean smoothSuppressed = false;
    private boolean mirror = false;

    public CPUBeautyComponent(Context context) {
        super(context, ComponentType.CPUBeauty);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean checkFirstSurface) {
        super.init(context, checkFirstSurface);
        beautyProgram = new CPUBeautyProgram(context);
    }

    @Override
    public Texture getOutputTexture() {
        return super.getOutputTexture();
    }

    @Override
    public void setFbo(FBO fbo) {
        super.setFbo(fbo);
    }

    @Override
    public void release() {
        if (beautyProgram != null) {
            beautyProgram.recycle();
            beautyProgram = null;
        }
    }

    @Override
    public boolean render() {
        if (fbo != null && beautyProgram != null) {
            // Hiding does not skip the draw; it still renders the frame with smoothing 0, while
            // smoothLevel keeps the stored level for when the component is shown again.
            if (!visible) {
                beautyProgram.setSmoothLevel(0);
                smoothSuppressed = true;
            } else if (smoothSuppressed) {
                beautyProgram.setSmoothLevel((int) (smoothLevel * 100));
                smoothSuppressed = false;
            }

            fbo.bindFrameBuffer();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            beautyProgram.draw();
            fbo.unbindFrameBuffer();
            return true;
        }
        return false;
    }

    @Override
    public void setInputTexture(Texture texture) {

    }

    public void setSmoothLevel(float level) {
        // An exactly equal value skips the program call, so calling this every frame costs nothing
        // once the level is set.
        if (smoothLevel == level) {
            return;
        }

        smoothLevel = level;
        if (beautyProgram != null) {
            // Scaled to an int percent: 0.5 becomes 50, and the fraction is dropped by the cast.
            beautyProgram.setSmoothLevel((int) (smoothLevel * 100));
        }
    }

    @Override
    public void setNeedsUpdate(boolean mirror) {
        this.mirror = mirror;
    }

    /**
     * After release the program is null and incoming frames are dropped without notice.
     */
    public void processFrame(byte[] data, int width, int height, float[][] landmarks) {
        if (beautyProgram != null) {
            beautyProgram.updateFrame(data, width, height, mirror, landmarks);
        }
    }

    @Override
    public boolean isTerminal() {
        return true;
    }
}
