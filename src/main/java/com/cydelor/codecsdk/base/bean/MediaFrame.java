/*
 * Shared state for decoded media frames: a type fixed at construction (AudioFrame passes 1,
 * VideoFrame 2), a timestamp, ready and end-of-stream flags, and a bufferSize that subclasses fill
 * in. All values are plain fields with no checks.
 */
package com.cydelor.codecsdk.base.bean;

/**
 * a base structure of all media data
 */
public abstract class MediaFrame {

    protected long timestamp = 0;
    protected int bufferSize;
    protected final int type;
    protected boolean ready;
    protected boolean endOfStream;

    public MediaFrame(int type) {
        this.type = type;
    }

    public boolean isReady() {
        return ready;
    }

    public final int getType() {
        return type;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isEndOfStream() {
        return endOfStream;
    }


    public void setEndOfStream(boolean endOfStream) {
        this.endOfStream = endOfStream;
    }
}
