/*
 * Scene group parameter with a resource path, strength, flip and mask flags, a point array, point
 * size and an optional Long id.
 */
package com.lanrovo.renderlite.param;

import android.text.TextUtils;

public class ParamGroupScene extends ParamBase {

    public String resPath;

    public float strength = 1f;

    public boolean hasFlip = false;

    public boolean hasMask = false;

    public int[][] points = null;

    public float pointSize = 3f;

    public Long id = null;

    @Override
    public boolean isDefault() {
        // Default whenever resPath is null or empty, regardless of strength, flags or points.
        return TextUtils.isEmpty(resPath);
    }
    @Override
    public String toString() {
        return "ParamGroupScene{" +
                "isResUpdate=" + resUpdated +
                ", resPath='" + resPath + '\'' +
                '}';
    }
}
