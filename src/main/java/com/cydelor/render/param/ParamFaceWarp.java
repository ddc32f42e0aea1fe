package com.cydelor.render.param;

import java.util.Arrays;

public class ParamFaceWarp extends ParamBase {

    /**
     * Slots: 0 warpX, 1 warpY, 2 mode as a float, 3 warpZ, 4 an on/off flag computed in
     * updateParams.
     */
    private final float[] params;

    public ParamFaceWarp() {
        params = new float[5];
    }

    public void setWarpX(float warpX) {
        params[0] = warpX;
    }

    public void setWarpY(float warpY) {
        params[1] = warpY;
    }

    public void setWarpMode(int warpMode) {
        params[2] = warpMode;
    }

    public void setWarpZ(float warpZ) {
        params[3] = warpZ;
    }

    /**
     * Recomputes slot 4 and the defaults on each call and returns a copy; the stored X and Y are
     * put back, so the defaults do not end up in the stored state.
     */
    public float[] getParams() {
        final float storedX = params[0];
        final float storedY = params[1];
        updateParams();
        final float[] result = Arrays.copyOf(params, params.length);
        params[0] = storedX;
        params[1] = storedY;
        return result;
    }

    private void updateParams() {
        // The flag has to be computed before the defaults below replace zero X and Y; otherwise X
        // and Y would never read as zero.
        final boolean noFaceWarp = Math.abs(params[0]) < 1e-6f
                && Math.abs(params[1]) < 1e-6f
                && Math.abs(params[3]) < 1e-6f;
        params[4] = noFaceWarp ? 0f : 1f;
        // When both X and Y are near zero they become 0.022 and 0.7, even if only Z is set; for
        // example, a Z of 0.3 gives {0.022, 0.7, mode, 0.3, 1}.
        if (Math.abs(params[0]) < 1e-6f && Math.abs(params[1]) < 1e-6f) {
            params[0] = 0.022f;
            params[1] = 0.7f;
        }
    }

    @Override
    public String toString() {
        return "ParamFaceWarp{" +
                "params=" + Arrays.toString(params) +
                '}';
    }

    public boolean isEnabled() {
        return false;
    }
}
