/*
 * Holds the width, height, duration and rotation read from a video's metadata, set once in the
 * constructor.
 */
package com.calnonex.component.base.utils.media;

public class VideoInfo {

    public final int width;
    public final int height;
    public final int duration;
    public final int rotation;

    public VideoInfo(int width, int height, int duration, int rotation) {
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.rotation = rotation;
    }

}
