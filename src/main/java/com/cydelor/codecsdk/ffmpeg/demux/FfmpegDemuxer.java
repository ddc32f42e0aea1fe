/*
 * Reads packets from a media file through a native demuxer created in the constructor. Each
 * readPacket call lends the caller's ByteBuffer to one reused Packet, lets native code fill it and
 * returns the packet's size. getPts and getType then describe the last packet read.
 */
package com.cydelor.codecsdk.ffmpeg.demux;

import android.content.Context;

import com.cydelor.codecsdk.base.bean.Packet;
import com.cydelor.codecsdk.base.codec.Demuxer;

import java.nio.ByteBuffer;

public class FfmpegDemuxer implements Demuxer {
    private final NativeDemuxerHandle demuxerHandle = new NativeDemuxerHandle();
    private final Packet packet;
    private String dataPath;

    public FfmpegDemuxer(Context context) {
        demuxerHandle.init(context.getApplicationContext());
        packet = new Packet();
    }

    @Override
    public int readPacket(ByteBuffer buffer, int bufferSize) {
        if (demuxerHandle != null) {
            // The buffer is locked into the packet only for the native read and is unlocked before
            // the size is returned.
            packet.lockBuffer(buffer, bufferSize);
            demuxerHandle.readSampleData(packet);
            packet.unLockBuffer();
            return packet.getSize();
        }
        return -1;
    }

    @Override
    public boolean setDataSource(String path) {
        dataPath = path;
        return demuxerHandle != null && demuxerHandle.openFile(path);
    }

    @Override
    public void seekTo(long timestampUs) {
        if (demuxerHandle != null) {
            demuxerHandle.seekTo(timestampUs);
        }
    }

    @Override
    public long getPts() {
        return packet.getPts();
    }

    @Override
    public int getType() {
        return packet.getType();
    }

    @Override
    public void release() {
        if (demuxerHandle != null) {
            demuxerHandle.destroy();
        }
    }
}
