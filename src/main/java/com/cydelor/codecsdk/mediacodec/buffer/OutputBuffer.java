/*
 * Holds one decoded MediaCodec output slot: the codec, its buffer index, the pts in milliseconds
 * and the BufferInfo.
 */
package com.cydelor.codecsdk.mediacodec.buffer;

import android.media.Image;
import android.media.MediaCodec;

import com.cydelor.common.utils.Logger;

/**
 * Output Buffer Info
 */
public final class OutputBuffer {

    MediaCodec codec;
    int index;
    long pts;
    MediaCodec.BufferInfo info;

    public OutputBuffer(MediaCodec codec, int index, long pts, MediaCodec.BufferInfo info) {
        this.codec = codec;
        this.index = index;
        this.pts = pts;
        this.info = info;
    }

    public long getPts() {
        return pts;
    }

    public Image getImage() {
        return codec == null ? null : codec.getOutputImage(index);
    }

    /**
     * Hands the slot back to the codec, rendering it to the configured surface when render is
     * true. Failures, such as a codec that is already stopped, are logged rather than thrown, so
     * cleanup loops keep going.
     */
    public void release(boolean render) {
        if (null != codec) {
            try {
                codec.releaseOutputBuffer(index, render);
            } catch (Exception e) {
                Logger.warn("OutputBufferMC", "BufferDequeuerMC: " + e.toString());
            }
        }
    }

    @Override
    public String toString() {
        return "OutputBufferMC{" +
                       "pts=" + pts +
                       ", bufferIndex=" + index +
                       ", size=" + info.size +
                       '}';
    }
}
