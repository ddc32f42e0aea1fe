package com.cydelor.codecsdk.base.codec;

import java.nio.ByteBuffer;

/**
 * Reads a media file's packets one at a time; getPts and getType describe the packet read last
 * (type 2 video, 1 audio).
 */
public interface Demuxer {
    boolean setDataSource(String path);

    /** Reads the next packet into buffer; its size, or a negative value at the end. */
    int readPacket(ByteBuffer buffer, int bufferSize);

    void seekTo(long timestampUs);

    long getPts();

    int getType();

    void release();
}
