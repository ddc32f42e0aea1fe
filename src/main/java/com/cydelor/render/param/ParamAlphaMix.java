/*
 * Holds the parameters for an alpha and mask blend: a mask given as a file path or as a Bitmap,
 * plus the inherited encryption and update flags that toString() reports.
 */
package com.cydelor.render.param;

import android.graphics.Bitmap;

/**
 * 透明度和mask混合模式
 *
 */
public class ParamAlphaMix extends ParamBase {
    public String maskPath;
    public Bitmap maskBitmap;

    /**
     * Always returns false; nothing in this class changes that.
     */
    public boolean isDisabled() {
        return false;
    }

    @Override
    public String toString() {
        return "ParamAlphaMix{" +
                "maskPath='" + maskPath + '\'' +
                ", maskBitmap=" + maskBitmap +
                ", isEncrypt=" + encrypted +
                ", isResUpdate=" + resUpdated +
                '}';
    }
}
