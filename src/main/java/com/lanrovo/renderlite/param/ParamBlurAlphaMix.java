/*
 * Holds inputs for blur-and-mask blending: a mask Bitmap, an int maskTexture and a blur radius
 * starting at 6.
 */
package com.lanrovo.renderlite.param;

import android.graphics.Bitmap;

/**
 * 虚化融合
 *
 */
public class ParamBlurAlphaMix extends ParamBase {

    public Bitmap maskBitmap;
    public float blurRadius = 6f;
    public int maskTexture;

    @Override
    public String toString() {
        return "ParamBlurAlphaMix{" +
                ", maskBitmap=" + maskBitmap + "blurRadius=" + blurRadius +
                '}';
    }

    /**
     * Each constant carries an explicit code (CIRCLE 0, LINEAR 1, NONE 2), which getValue returns
     * and which stays fixed even if the constants are reordered.
     */
    public enum TYPE {
        CIRCLE(0),
        LINEAR(1),
        NONE(2);

        private int value;

        TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public boolean isDefault() {
        return false;
    }
}
