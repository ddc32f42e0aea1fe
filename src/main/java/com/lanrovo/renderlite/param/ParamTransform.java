/*
 * Transform settings: enabled flag, flip type, reference mode, rotation and offset.
 */
package com.lanrovo.renderlite.param;

import android.graphics.PointF;

/**
 * 变换 Transform
 *
 */
public class ParamTransform extends ParamBase {
    /**
     * 是否可用
     */
    public boolean enabled = false;
    /**
     * 翻转类型
     */
    public int type = 0;
    /**
     * 坐标参考系类型
     */
    public int mode = 0;
    /**
     * 旋转
     */
    public float rotate = 0;
    /**
     * 偏移
     */
    public PointF offset = new PointF();

    @Override
    public boolean isDefault() {
        // Ignores enabled, type and mode: with rotation 0 and offset (0, 0) it is default even
        // when enabled is true; offset must be non-null.
        return rotate == 0 && offset.x == 0 && offset.y == 0;
    }
}
