/*
 * Serializable hair segmentation result: a type, mask bytes with width and height, and a hair
 * rectangle.
 */
package com.lanrovo.renderlite.param;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 头发分割结果
 *
 */
public class ParamHair implements Serializable {

    private static final long serialVersionUID = 6361267054613804119L;
    /**
     * 头发分割的类型
     */
    public int type;

    /**
     * 头发分割后的mask
     */
    public byte[] mask;

    /**
     * mask的宽度
     */
    public int width;

    /**
     * mask的高度
     */
    public int height;

    /**
     * 头发区域
     */
    public float[] hairRect;

    @Override
    public String toString() {
        // Prints every mask byte through Arrays.toString, so the output grows with the mask
        // length; hairRect is not included.
        return "ParamHair{" +
                "type=" + type +
                ", mask=" + Arrays.toString(mask) +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
