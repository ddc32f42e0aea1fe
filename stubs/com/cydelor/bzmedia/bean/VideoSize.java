package com.cydelor.bzmedia.bean;

/**
 * Stand-in for the BZMedia SDK's video size bean: a width and height in pixels.
 */
public class VideoSize {
    public int width;
    public int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }
}
