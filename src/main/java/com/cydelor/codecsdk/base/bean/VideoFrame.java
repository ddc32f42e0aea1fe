/*
 * Raw video frame whose pixel array size follows colorFormat. Formats 3, 4 and 7 take
 * width*height*3/2 bytes, formats 1 and 5 take width*height*4, and any other value, including
 * surface format 6 and semi-planar 2, leaves pixels null. setSize reallocates by the same rule,
 * and setPixels swaps in a caller's array without checking its length.
 */
package com.cydelor.codecsdk.base.bean;

import android.graphics.RectF;

/**
 * 视频Frame
 * <p>1 support YUV420P format
 * 2 support SurfaceFormat
 */
public final class VideoFrame extends MediaFrame {

    //  pixel format: support YUV420P format, nv12
    private byte[] pixels;

    // image width
    private int width;

    // image height
    private int height;

    // crop rect
    private RectF cropRect;

    // default color format
    private int colorFormat = 3;

    // flag
    private int flags = 0;

    // rotation
    private int rotation;

    // stride
    private int stride = 0;

    public VideoFrame(int width, int height, int colorFormat) {
        super(2);

        this.width = width;
        this.height = height;
        this.colorFormat = colorFormat;

        if (colorFormat == 3 || colorFormat == 4 || colorFormat == 7) {
            // For 1920 x 1080 in format 3 this gives 2073600 * 3 / 2 = 3110400 bytes; format 1 at
            // that size gives 8294400.
            bufferSize = width * height * 3 / 2;
            pixels = new byte[bufferSize];
        } else if (colorFormat == 1 || colorFormat == 5) {
            bufferSize = width * height * 4;
            pixels = new byte[bufferSize];
        }
    }

    public VideoFrame(int width, int height) {
        this(width, height, 3);
    }

    public void setSize(int width, int height) {
        // Non-positive or unchanged sizes are ignored and keep the current buffer and its
        // contents; any real change allocates a fresh zeroed array and drops the old pixels.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (this.width == width && this.height == height) {
            return;
        }

        this.width = width;
        this.height = height;

        if (colorFormat == 3 || colorFormat == 4 || colorFormat == 7) {
            bufferSize = width * height * 3 / 2;
            pixels = new byte[bufferSize];
        } else if (colorFormat == 1 || colorFormat == 5) {
            bufferSize = width * height * 4;
            pixels = new byte[bufferSize];
        }
    }

    public byte[] getPixels() {
        return pixels;
    }

    public void setPixels(byte[] data) {
        this.pixels = data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFlags() {
        return flags;
    }

    public int getColorFormat() {
        return colorFormat;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getStride() {
        return stride;
    }

    public void setStride(int stride) {
        this.stride = stride;
    }

    public void releasePixels() {
        pixels = null;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    /**
     * Format 6 counts as both semi-planar and surface, and the constructor allocates pixels for
     * neither 2 nor 6.
     */
    public boolean isSemiPlanar() {
        return (colorFormat == 2 || colorFormat == 6);
    }

    public boolean isSurfaceFormat() {
        return (colorFormat == 6);
    }

    public boolean isI420Format() {
        return (colorFormat == 3);
    }
}
