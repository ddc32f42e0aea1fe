/*
 * Adds a colour key with channels that start at 255 and alpha at 1.0, plus an optional mask path,
 * on top of the filter base path.
 */
package com.cydelor.render.param;

import android.text.TextUtils;

public class ParamColorKey extends ParamFilterBase {

    public float alpha = 1.0f;
    public float red = 255.0f;
    public float green = 255.0f;
    public float blue = 255.0f;
    public String maskPath;

    @Override
    public boolean isPathEmpty() {
        // The path counts as empty only when maskPath and the base class path are both empty, so
        // either one alone is enough to count as set.
        return TextUtils.isEmpty(maskPath) && super.isPathEmpty();
    }
}
