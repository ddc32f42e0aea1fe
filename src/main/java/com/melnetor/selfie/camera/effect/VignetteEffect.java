/*
 * Sends a vignette strength to the engine as adjust type 2 and keeps the float for reading back.
 */
package com.melnetor.selfie.camera.effect;

import android.util.Log;

import com.cydelor.render.renderview.UFRenderView;

public class VignetteEffect extends ParamEffect {

    private float vignetteStrength = 0.0f;

    public VignetteEffect(UFRenderView view) {
        super(view, 2);
    }

    public void setVignetteStrength(float strength) {
        this.vignetteStrength = strength;
        // Adjust type 2 is vignette.
        param.adjustType = 2;
        // Progress is strength times 100, truncated to an int; for example, 0.456 gives 45, while
        // the unscaled float stays in vignetteStrength.
        param.adjustProgress = (int)(strength * 100);
        param.resUpdated = true;
        Log.d(TAG, "adjust vignette: " + param.adjustProgress);
        commitParam();
    }

    public float getVignetteStrength() {
        return vignetteStrength;
    }
}
