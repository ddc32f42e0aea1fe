package com.melnetor.selfie.camera.effect;

import com.cydelor.render.param.ParamFaceWarp;
import com.cydelor.render.renderview.UFRenderView;

public class ColorAdjuster extends BaseEffect<ParamFaceWarp> {
    private static final String TAG = "g";

    public ColorAdjuster(UFRenderView renderView) {
        super(renderView, 8257);
    }

    /**
     * Reads the first four entries of p.getParams(). The mode entry is truncated to int. With
     * the on/off entry 0 (no warp set), X and Y stay 0 rather than taking the defaults.
     */
    public void setValues(ParamFaceWarp p) {
        float[] values = p.getParams();
        param.setWarpX(values[4] == 0 ? 0 : values[0]);
        param.setWarpY(values[4] == 0 ? 0 : values[1]);
        param.setWarpMode((int)values[2]);
        param.setWarpZ(values[3]);
        commitParam();
    }

    /**
     * Resets X, Y and mode only. Warp Z keeps its last value.
     */
    public void reset() {
        param.resUpdated = true;
        param.setWarpX(0.0f);
        param.setWarpY(0.0f);
        param.setWarpMode(0);
        commitParam();
    }
}
