package com.melnetor.gallery.data;

/**
 * A video in the media store: a PhotoInfo with its size in bytes, its duration in ms and, when
 * the store knows them, its width and height.
 */
public class VideoInfo extends PhotoInfo {
    private long size;
    private long duration;
    private int width;
    private int height;

    @Override
    public int getType() {
        return Type.TYPE_VIDEO;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
