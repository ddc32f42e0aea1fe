/*
 * Holds the mask for alpha-mix compositing, as a path field and a Bitmap field, plus the inherited
 * encrypted and resUpdated flags that toString also reports.
 */
package com.lanrovo.renderlite.param;

import android.graphics.Bitmap;

/**
 * 抠像合成
 */
public class ParamAlphaMix extends ParamBase {

    public String maskPath;

    public Bitmap maskBitmap;

    @Override
    public String toString() {
        return "ParamAlphaMix{" +
                "maskPath='" + maskPath + '\'' +
                ", maskBitmap=" + maskBitmap +
                ", isEncrypt=" + encrypted +
                ", isResUpdate=" + resUpdated +
                '}';
    }

    @Override
    public boolean isDefault() {
        return false;
    }
}
