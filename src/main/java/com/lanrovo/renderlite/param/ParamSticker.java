/*
 * Animated sticker parameter: resource path, flip and mask flags and an anchor point array;
 * default whenever the path is null or empty, whatever the flags and points hold.
 */
package com.lanrovo.renderlite.param;

import android.text.TextUtils;

/**
 * 绘制动态素材
 */
public class ParamSticker extends ParamBase {

    public String resPath;

    /**
     * 是否翻转
     */
    public boolean hasFlip = false;

    /**
     * 是否有mask
     */
    public boolean hasMask = false;

    /**
     * 贴纸的锚点
     */
    public int[][] points = null;
    @Override
    public boolean isDefault() {
        return TextUtils.isEmpty(resPath);
    }

    @Override
    public String toString() {
        return "ParamSticker{" +
                "isResUpdate=" + resUpdated +
                ", resPath='" + resPath + '\'' +
                '}';
    }
}
