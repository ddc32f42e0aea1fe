package com.cydelor.render.param;

import android.text.TextUtils;

public class ParamImage extends ParamFilterBase {

    public float alpha = 1.0f;
    public String resPath;

    @Override
    public boolean isPathEmpty() {
        // Empty only when resPath and the base path are both empty.
        return TextUtils.isEmpty(resPath) && super.isPathEmpty();
    }
}
