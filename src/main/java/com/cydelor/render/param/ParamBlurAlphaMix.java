/*
 * Holds settings for a background blur mixed through a mask bitmap: the radius (6 by default), the
 * mask and a blend type. TYPE gives each blur shape a fixed int code, read through getValue:
 * CIRCLE 0, LINEAR 1 and NONE 2.
 */
package com.cydelor.render.param;

import android.graphics.Bitmap;

public class ParamBlurAlphaMix extends ParamBase {


    public float blurRadius = 6F;
    public Bitmap maskBitmap;

    public boolean isBlendEnabled() {
        return false;
    }

    public int blendType;


    @Override
    public String toString() {
        return "ParamBlurAlphaMix{" +
                ", maskBitmap=" + maskBitmap +
                "blurRadius=" + blurRadius +
                '}';
    }



    /**
     * 背景虚化类型
     */
    public enum TYPE {
        /**
         * 圆形
         */
        CIRCLE(0),
        /**
         * 直线
         */
        LINEAR(1),
        /**
         * 无背景虚化
         */
        NONE(2);
        private int value;

        TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
