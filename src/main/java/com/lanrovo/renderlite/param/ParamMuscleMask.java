/*
 * Carries a muscle sticker's resource and mask paths, alpha, mode, flip flag and eight corner
 * values. The parameters count as default when resPath is empty, whatever maskPath holds.
 */
package com.lanrovo.renderlite.param;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * 渲染-肌肉贴纸蒙层参数
 */
public class ParamMuscleMask extends ParamBase {
    public String resPath;
    public String maskPath;
    public float alpha = 1f;
    public int mode = 0;
    public boolean flip = false;
    public float[] corners = new float[]{0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f};
    // 转换坐标数据的缓存
    private float[] vertexCorner = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};

    @Override
    public boolean isDefault() {
        return TextUtils.isEmpty(resPath);
    }

    /**
     * Maps each corner v to v*2-1 (0.25 gives -0.5) into one reused buffer, so a later call
     * overwrites an array a caller still holds. A null or wrong-length corners array gives zeros.
     */
    public float[] getVertexCorner() {
        if (corners == null || corners.length != 8) {
            for (int i = 0; i < 8; i++) {
                vertexCorner[i] = 0.0f;
            }
        } else {
            for (int i = 0; i < 8; i++) {
                vertexCorner[i] = corners[i] * 2.0f - 1.0f;
            }
        }
        return vertexCorner;
    }

    @Override
    public String toString() {
        return "ParamMuscle{"
                + "resPath='" + resPath + '\''
                + ", alpha=" + alpha
                + ", corners=" + Arrays.toString(corners)
                + ", vertexCorner=" + Arrays.toString(vertexCorner)
                + '}';
    }
}
