/*
 * One decoded video frame: its NV21 bytes (Y plane, then interleaved VU), size, format, whether it
 * came from a key frame and its time in milliseconds.
 */
package com.cydelor.mediacodec.model;

public class DecodedFrame {
    private final int width;
    private final int height;
    private final int format;
    private byte[] data;
    private boolean keyFrame;
    private long timestamp;

    public DecodedFrame(int width, int height, int format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getFormat() { return format; }

    public byte[] getData() { return data; }

    public void setData(byte[] data) { this.data = data; }

    public boolean isKeyFrame() { return keyFrame; }

    public void setKeyFrame(boolean keyFrame) { this.keyFrame = keyFrame; }

    public long getTimestamp() { return timestamp; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}
