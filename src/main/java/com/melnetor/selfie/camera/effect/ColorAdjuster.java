package com.melnetor.selfie.camera.effect;

import com.cydelor.render.param.ParamFaceWarp;
import com.cydelor.render.renderview.UFRenderView;

public class ColorAdjuster extends BaseEffect<ParamFaceWarp> {
    private static final String TAG = "g";

    public ColorAdjuster(UFRenderView renderView) {
        super(renderView, 8257);
    }

    /**
     * Reads the first four entries of p.getParams(). The mode entry is truncated to int.
     */
    public void setValues(ParamFaceWarp p) {
        param.setWarpX(p.getParams()[0]);
        param.setWarpY(p.getParams()[1]);
        param.setWarpMode((int)p.getParams()[2]);
        param.setWarpZ(p.getParams()[3]);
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
