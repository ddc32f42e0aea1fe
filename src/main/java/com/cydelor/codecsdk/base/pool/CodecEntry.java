package com.cydelor.codecsdk.base.pool;

import android.media.MediaCodec;

/**
 * Pooled MediaCodec plus bookkeeping; state 0 is free, -1 is in use, -2 is released.
 */
public class CodecEntry {

    // create by system MediaCodec
    private MediaCodec mediaCodec;

    // mime type, type and direction the codec was created for
    private CodecKey key;

    // current state of codec
    private int state;

    // when the mediacodec is not used,the missCount add one.
    private int missCount;

    public int getMissCount() {
        return missCount;
    }

    /**
     * Reset to 0 when reused; CodecPool releases a free entry after it has been skipped more than
     * five times.
     */
    public void setMissCount(int missCount) {
        this.missCount = missCount;
    }

    public MediaCodec getMediaCodec() {
        return mediaCodec;
    }

    public void setMediaCodec(MediaCodec mediaCodec) {
        this.mediaCodec = mediaCodec;
    }

    public CodecKey getKey() {
        return key;
    }

    public void setKey(CodecKey key) {
        this.key = key;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
