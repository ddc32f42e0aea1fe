package com.cydelor.render.param;

/**
 * A hair mask to track: the gray mask, its size, the hair's rect and when it was taken.
 */
public class ParamHair {
    public byte[] mask;
    public int width;
    public int height;
    public float[] hairRect;
    public long timestamp;
}
