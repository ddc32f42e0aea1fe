/*
 * Text parameter extended with a resource path and red, green and blue values that start at 255.
 */
package com.lanrovo.renderlite.param;

import android.text.TextUtils;

/**
 * 颜色文字素材
 */
public class ParamColor extends ParamText {

    public String resPath;

    public float red = 255.0f;

    public float green = 255.0f;

    public float blue = 255.0f;

    @Override
    public boolean isDefault() {
        // Default only when no path is set and the parent text check also reports default.
        return TextUtils.isEmpty(resPath) && super.isDefault();
    }
}
