package com.lanrovo.renderlite.param;

/**
 * 绘制通用参数
 */
public class ParamFilterParams extends ParamBase {

    public String path;

    public float x;

    public float y;

    public float scale = 1f;

    public float rotation;

    /**
     * Compares scale with its starting value of 1, so a new instance counts as default.
     */
    @Override
    public boolean isDefault() {
        return x == 0 && scale == 1f && y == 0 && rotation == 0;
    }
}
