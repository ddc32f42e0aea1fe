package com.lanrovo.camerabase.base;

/**
 * A width and a height in pixels.
 */
public class Size {
    public int mWidth;
    public int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
