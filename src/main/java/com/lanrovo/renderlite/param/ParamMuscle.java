/*
 * Carries a muscle sticker's resource path, alpha and eight corner values, and converts those
 * corners on demand into the [-1, 1] range. With no resPath the parameters count as default.
 */
package com.lanrovo.renderlite.param;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * 渲染-肌肉贴纸参数
 */
public class ParamMuscle extends ParamBase {
    public String resPath;
    public float alpha = 1f;
    public float[] corners = new float[]{0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f};
    // 转换坐标数据的缓存
    private float[] vertexCorner = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};

    @Override
    public boolean isDefault() {
        return TextUtils.isEmpty(resPath);
    }

    /**
     * Each value v becomes v*2-1, so 0 gives -1, 0.5 gives 0 and 1 gives 1. A null corners array,
     * or one whose length is not eight, yields all zeros, and the same buffer is returned on every
     * call.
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
