/*
 * Applies brightness, saturation and contrast to the input texture by drawing through a
 * BrightnessProgram into the component's FBO. It draws only when the component is visible and at
 * least one value differs from its neutral setting. The setters only store values, which take
 * effect on the next render call. release frees the program, and a later render that needs it
 * builds a new one.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.GLES20;

import com.lanrovo.render.engine.program.BrightnessProgram;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class AdjustFilterComponent extends BaseComponent {

    private static final String TAG = "AdjustFilterComponent";

    private BrightnessProgram brightnessProgram = null;

    /**
     * Neutral values are brightness 0.5 and contrast and saturation 0; hasAdjustment measures
     * distance from exactly these.
     */
    private float brightness = 0.5f;
    private float contrast = 0f;
    private float saturation = 0f;

    public AdjustFilterComponent(Context context) {
        super(context, ComponentType.Brightness);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean checkFirstSurface) {
        super.init(context, checkFirstSurface);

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
        super.setFbo(fbo);
    }

    @Override
    public void release() {
        if (brightnessProgram != null) {
            brightnessProgram.recycle();
            brightnessProgram = null;
        }
    }

    @Override
    public boolean render() {
        // With every value neutral, or while hidden, nothing is bound or drawn and false is
        // returned.
        if (fbo != null && hasAdjustment()) {
            if (!visible) {
                return false;
            }
            // Built on the first render that needs it, so a component that is never adjusted never
            // allocates a program; after release it is rebuilt here.
            if (brightnessProgram == null) {
                brightnessProgram = new BrightnessProgram();
            }
            fbo.bindFrameBuffer();
            // Clears the target so nothing from an earlier frame shows through before the
            // full-frame draw.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            brightnessProgram.prepare();
            brightnessProgram.setInputTexture(inputTexture);
            brightnessProgram.setBrightness(brightness);
            brightnessProgram.setSaturation(saturation);
            brightnessProgram.setContrast(contrast);
            brightnessProgram.draw();
            fbo.unbindFrameBuffer();
            return true;
        }
        return false;
    }

    private boolean hasAdjustment() {
        // A value counts only when it is more than 0.01 from neutral: brightness 0.505 gives 0.005
        // and is ignored, 0.52 gives 0.02 and triggers a draw.
        return Math.abs(brightness - 0.5f) > 0.01f ||
                Math.abs(saturation - 0.f) > 0.01f ||
                Math.abs(contrast - 0.f) > 0.01f;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public boolean isTerminal() {
        return false;
    }
}
