/*
 * Colour-adjust effect for blur, registered with style 10. setStrength keeps the raw value for
 * getStrength and sends a truncated percent, so 0.5 becomes 50.
 */
package com.melnetor.selfie.camera.effect;

import android.util.Log;

import com.cydelor.render.renderview.UFRenderView;

public class BlurAdjuster extends ParamEffect {

    private float strength = 0;

    public BlurAdjuster(UFRenderView renderView) {
        super(renderView, 10);
    }

    public void setStrength(float value) {
        strength = value;
        param.adjustType = 10;
        float intValue = value * 100.0f;
        param.adjustProgress = (int)intValue;
        Log.d(TAG, "adjust blur: " + param.adjustProgress);
        commitParam();
    }

    public float getStrength() {
        return strength;
    }
}
