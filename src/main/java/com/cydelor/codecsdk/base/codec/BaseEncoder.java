/*
 * Abstract base for audio encoders. A subclass is configured with EncodeParam, encodes
 * AudioFrames, flushes and stops, and hands encoded Packets out through dispatchPacket. Packets
 * and errors reach the registered listeners only while the encoder is not closed.
 */
package com.cydelor.codecsdk.base.codec;

import android.content.Context;

import com.cydelor.codecsdk.base.bean.AudioFrame;
import com.cydelor.codecsdk.base.bean.Packet;
import com.cydelor.codecsdk.base.bean.TrackInfo;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.param.EncodeParam;

public abstract class BaseEncoder {

    protected Context appContext;
    /**
     * Final and created in the constructor with the argument 1, so getTrackInfo never returns
     * null.
     */
    protected final TrackInfo trackInfo;
    protected byte[] buffer;

    /**
     * volatile, so a flag set on one thread is seen by the threads that encode or dispatch.
     */
    protected volatile boolean finished;
    protected volatile boolean closed;

    protected PacketListener packetListener;
    /**
     * Private, unlike packetListener, so subclasses report errors only through dispatchError.
     */
    private ErrorListener errorListener;

    public BaseEncoder(Context context) {
        appContext = context.getApplicationContext();
        trackInfo = new TrackInfo(1);
    }

    public TrackInfo getTrackInfo() {
        return trackInfo;
    }

    public void setPacketListener(PacketListener packetListener) {
        this.packetListener = packetListener;
    }

    public void setErrorListener(BaseEncoder.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    protected void dispatchError(CodecError.ErrorInfo errorInfo) {
        // Once closed is set, errors and packets are dropped. They are also dropped when the
        // matching listener is missing.
        if (errorListener != null && !this.closed) {
            this.errorListener.onErrorInfo(this, errorInfo);
        }
    }

    protected void dispatchPacket(Packet packet) {
        if (packetListener != null && !this.closed) {
            this.packetListener.onPacket(this, packet);
        }
    }

    public abstract void configure(EncodeParam encodeParam);

    public abstract void flush();

    public abstract boolean encodeFrame(AudioFrame data);

    public abstract void stop();

    public interface PacketListener extends com.cydelor.codecsdk.base.listener.PacketListener<BaseEncoder> {}

    public interface ErrorListener extends com.cydelor.codecsdk.base.listener.ErrorListener<BaseEncoder> {}

}
