/*
 * Bridges packets from the native encoder to a Java callback through one reusable Packet.
 * receivePacket writes pts, dts, size and flag into it and returns its ByteBuffer.
 * receivePacketPtr stores a native pointer on it, setEOF marks end of stream, and notifyUpload
 * hands that same Packet to the callback.
 */
package com.cydelor.codecsdk.ffmpeg.encode;

import com.cydelor.codecsdk.base.bean.Packet;

import java.nio.ByteBuffer;

/**
 * Packet接收者，此类线程与native互通，使用ByteBuffer传输数据
 *
 */

class PacketReceiver {

    private final Packet packet;
    private final boolean isUsePtr;

    private PacketCallback callback;

    PacketReceiver(int type, int size, boolean usePtr, PacketCallback callback) {
        // The Packet is allocated once with the given type and size, and each receivePacket
        // overwrites it. A callback that keeps the reference will therefore see later packets'
        // values.
        this.packet = new Packet(type, size);
        this.isUsePtr = usePtr;
        this.callback = callback;
    }

    public boolean isUsePtr() {
        return isUsePtr;
    }

    void notifyUpload() {
        PacketCallback callback = this.callback;
        if (callback != null) {
            callback.onPacket(packet);
        }
    }

    void receivePacketPtr(long ptr) {
        packet.setInternalPtr(ptr);
    }

    ByteBuffer receivePacket(long pts, long dts, int size, int flag) {
        packet.setPts(pts);
        packet.setDts(dts);
        packet.setSize(size);
        packet.setFlag(flag);
        return packet.getBuffer();
    }

    void setEOF(boolean eof) {
        packet.setEof(eof);
    }

    void destroy() {
        packet.destroy();
        // With the callback cleared, later notifyUpload calls do nothing.
        callback = null;
    }

    interface PacketCallback {
        void onPacket(Packet packet);
    }
}
