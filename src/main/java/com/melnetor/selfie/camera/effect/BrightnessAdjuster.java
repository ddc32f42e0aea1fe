/*
 * Colour-adjust effect for brightness, registered with style 0. The field starts at 0.5, but
 * nothing reaches the engine until setBrightness, which sends adjustType 0 and a truncated
 * percent.
 */
package com.melnetor.selfie.camera.effect;

import android.util.Log;

import com.cydelor.render.renderview.UFRenderView;

public class BrightnessAdjuster extends ParamEffect {
    private float brightness = 0.5f;

    public BrightnessAdjuster(UFRenderView renderView) {
        super(renderView, 0);
    }

    public void setBrightness(float value) {
        brightness = value;
        param.adjustType = 0;
        float intValue = value * 100.0f;
        param.adjustProgress = (int) intValue;
        Log.d(TAG, "adjust bright: " + param.adjustProgress);
        commitParam();
    }

    public float getBrightness() {
        return brightness;
    }
}
