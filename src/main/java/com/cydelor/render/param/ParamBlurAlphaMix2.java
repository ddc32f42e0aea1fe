/*
 * Holds a blur-and-mask blend: a mask given as an int texture handle or as a Bitmap, and a blur
 * radius.
 */
package com.cydelor.render.param;

import android.graphics.Bitmap;

public class ParamBlurAlphaMix2 extends ParamBase {
    public int maskTexture;
    public Bitmap maskBitmap;
    /**
     * The default radius is 6.
     */
    public float blurRadius = 6f;

    public boolean isDisabled() {
        return false;
    }

    @Override
    public String toString() {
        return "ParamBlurAlphaMix{" +
                ", maskBitmap=" + maskBitmap +
                "blurRadius=" + blurRadius +
                '}';
    }

}
