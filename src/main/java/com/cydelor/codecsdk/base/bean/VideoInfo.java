package com.cydelor.codecsdk.base.bean;

/**
 * A video source's size in pixels, rotation in degrees and frame rate in frames per second.
 */
public class VideoInfo extends MediaInfo {
    public int width;
    public int height;
    public int rotation;
    public float frameRate;

    @Override
    public String toString() {
        return "VideoInfo{" + width + "x" + height + ", rotation=" + rotation + ", frameRate=" + frameRate
                + ", duration=" + duration + ", bitrate=" + bitrate + ", path=" + path + '}';
    }
}
