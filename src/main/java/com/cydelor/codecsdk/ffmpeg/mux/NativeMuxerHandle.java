/*
 * Owns one native muxer handle created in the constructor. Every call checks isCreated first: when
 * the handle is zero, prepare, start and writePacket return false and addStream returns -1 instead
 * of calling native code. destroy resets the handle to zero, so a repeated destroy does nothing.
 */
package com.cydelor.codecsdk.ffmpeg.mux;

import android.content.Context;

import com.cydelor.codecsdk.base.bean.Packet;
import com.cydelor.codecsdk.base.bean.TrackInfo;
import com.cydelor.nativecodec.NativeMuxer;

class NativeMuxerHandle {
    private long nativeHandle = 0;

    NativeMuxerHandle(Context context) {
        nativeHandle = NativeMuxer.create(context.getApplicationContext());
    }

    boolean prepare(String filePath) {
        return isCreated() && NativeMuxer.prepare(nativeHandle, filePath);
    }

    int addStream(TrackInfo info) {
        if (isCreated()) {
            return NativeMuxer.addStream(nativeHandle, info);
        }
        return -1;
    }

    boolean start() {
        return isCreated() && NativeMuxer.startMuxer(nativeHandle);
    }

    boolean writePacket(int trackIndex, Packet packet) {
        return isCreated() && NativeMuxer.writePacket(nativeHandle, trackIndex, packet);
    }

    void destroy() {
        if (isCreated()) {
            NativeMuxer.destroy(nativeHandle);
            nativeHandle = 0;
        }
    }

    boolean isCreated() {
        return nativeHandle != 0;
    }
}
