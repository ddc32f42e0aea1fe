/*
 * Holds a resource path and seven five-element float arrays; pointsX and pointsY start at fixed
 * positions while offsets, controls and weights start at zero.
 */
package com.lanrovo.renderlite.param;

import android.text.TextUtils;

public class ParamWarp extends ParamBase {

    public String resPath;
    public float[] pointsX = new float[]{-1f, 1f, 0.5f, 0.5f, -0.5f};
    public float[] pointsY = new float[]{0.0f, 0f, 1f, -1f, 1.0f};
    public float[] offsetX = new float[]{0.0f, 0f, 0f, 0f, 0.0f};
    public float[] offsetY = new float[]{0.0f, 0f, 0f, 0f, 0.0f};
    public float[] controlX = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    public float[] controlY = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    public float[] weights = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f};

    @Override
    public boolean isDefault() {
        // Only resPath decides: changing any array leaves an instance default while the path is
        // null or empty.
        return TextUtils.isEmpty(resPath);
    }
}
