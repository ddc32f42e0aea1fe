package com.cydelor.render.param;

import android.text.TextUtils;

public class ParamImage extends ParamFilterBase {

    public float alpha = 1.0f;
    public String path2;

    @Override
    public boolean isPathEmpty() {
        // Empty only when path2 and the base path are both empty.
        return TextUtils.isEmpty(path2) && super.isPathEmpty();
    }
}
