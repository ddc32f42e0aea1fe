/*
 * Applies eight colour adjustments (brightness, contrast, saturation, hue, temperature, tint,
 * highlights and shadows) to the input texture in a single ColorAdjustProgram pass drawn into the
 * component's FBO. The setters only store values. render draws only when the component is visible
 * and some value is more than ColorAdjustProgram.THRESHOLD away from that program's default, so a
 * neutral component costs no GL work. The program is created on the first render that needs it and
 * freed by release.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.GLES20;

import com.lanrovo.render.engine.program.ColorAdjustProgram;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class ColorAdjustComponent extends BaseComponent {

    /**
     * Null until the first render that needs it, and again after release.
     */
    private ColorAdjustProgram colorProgram = null;

    /**
     * Start at the same defaults that hasAdjustment compares against, so a new component does not
     * draw.
     */
    private float brightness = ColorAdjustProgram.DEFAULT_BRIGHTNESS;
    private float contrast = ColorAdjustProgram.DEFAULT_CONTRAST;
    private float saturation = ColorAdjustProgram.DEFAULT_SATURATION;
    private float hue = ColorAdjustProgram.DEFAULT_HUE;
    private float temperature = ColorAdjustProgram.DEFAULT_TEMPERATURE;
    private float tint = ColorAdjustProgram.DEFAULT_TINT;
    private float highlights = ColorAdjustProgram.DEFAULT_HIGHLIGHTS;
    private float shadows = ColorAdjustProgram.DEFAULT_SHADOWS;

    public ColorAdjustComponent(Context context) {
        super(context, ComponentType.ColorAdjust);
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
        if (colorProgram != null) {
            colorProgram.recycle();
            colorProgram = null;
        }
    }

    @Override
    public boolean render() {
        // Returns false without touching the FBO when all values are near default or the component
        // is hidden.
        if (fbo != null && hasAdjustment()) {
            if (!visible) {
                return false;
            }
            fbo.bindFrameBuffer();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Created after the FBO is bound but before prepare, so a new program is ready for
            // this same draw.
            if (colorProgram == null) {
                colorProgram = new ColorAdjustProgram();
            }
            colorProgram.prepare();
            colorProgram.setInputTexture(inputTexture);
            // The program is given the FBO's size, which is the output size rather than the input
            // texture's.
            colorProgram.setSize(fbo.getWidth(), fbo.getHeight());
            // All eight values are pushed on every draw, so the setters need no GL context and may
            // be called at any time.
            colorProgram.setBrightness(brightness);
            colorProgram.setContrast(contrast);
            colorProgram.setSaturation(saturation);
            colorProgram.setHue(hue);
            colorProgram.setTemperature(temperature);
            colorProgram.setHighlights(highlights);
            colorProgram.setTint(tint);
            colorProgram.setShadows(shadows);
            colorProgram.draw();
            fbo.unbindFrameBuffer();
            return true;
        }
        return false;
    }

    private boolean hasAdjustment() {
        // Any single value beyond THRESHOLD triggers the whole pass with all eight values applied;
        // values inside THRESHOLD are still sent to the program once another value starts a draw.
        return Math.abs(brightness - ColorAdjustProgram.DEFAULT_BRIGHTNESS) > ColorAdjustProgram.THRESHOLD ||
                Math.abs(contrast - ColorAdjustProgram.DEFAULT_CONTRAST) > ColorAdjustProgram.THRESHOLD ||
                Math.abs(saturation - ColorAdjustProgram.DEFAULT_SATURATION) > ColorAdjustProgram.THRESHOLD ||
                Math.abs(hue - ColorAdjustProgram.DEFAULT_HUE) > ColorAdjustProgram.THRESHOLD ||
                Math.abs(temperature - ColorAdjustProgram.DEFAULT_TEMPERATURE) > ColorAdjustProgram.THRESHOLD ||
                Math.abs(tint - ColorAdjustProgram.DEFAULT_TINT) > ColorAdjustProgram.THRESHOLD ||
                Math.abs(highlights - ColorAdjustProgram.DEFAULT_HIGHLIGHTS) > ColorAdjustProgram.THRESHOLD ||
                Math.abs(shadows - ColorAdjustProgram.DEFAULT_SHADOWS) > ColorAdjustProgram.THRESHOLD;
    }

    /**
     * Each setter stores a value for the next render call and does not check its range.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setTint(float tint) {
        this.tint = tint;
    }

    public void setHighlights(float highlights) {
        this.highlights = highlights;
    }

    public void setShadows(float shadows) {
        this.shadows = shadows;
    }

    @Override
    public boolean isTerminal() {
        return false;
    }
}
