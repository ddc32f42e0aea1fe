/*
 * Owns one native demuxer handle: init creates it, and destroy frees it and resets it to zero.
 * Every other call does nothing when the handle is zero, and openFile and readSampleData return
 * false. init must run before openFile for any read to reach native code.
 */
package com.cydelor.codecsdk.ffmpeg.demux;

import android.content.Context;

import com.cydelor.codecsdk.base.bean.Packet;
import com.cydelor.nativecodec.NativeDemuxer;

class NativeDemuxerHandle {
    private long nativeHandle = 0;
    void init(Context context) {
        nativeHandle = NativeDemuxer.init(context.getApplicationContext());
    }

    boolean openFile(String path) {
        if(nativeHandle != 0) {
            return NativeDemuxer.openFile(nativeHandle, path);
        }
        return false;
    }

    boolean readSampleData(Packet packet) {
        if(nativeHandle != 0) {
            return NativeDemuxer.readSampleData(nativeHandle, packet);
        }
        return false;
    }

    void seekTo(long seekTime) {
        if(nativeHandle != 0) {
            NativeDemuxer.seekTo(nativeHandle, seekTime);
        }
    }

    void destroy() {
        if(nativeHandle == 0) {
            return;
        }
        NativeDemuxer.destroy(nativeHandle);
        nativeHandle = 0;
    }
}
