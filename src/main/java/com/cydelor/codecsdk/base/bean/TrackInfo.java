package com.cydelor.codecsdk.base.bean;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * An encoded track handed to a muxer: type 2 is video, 1 audio. Encoders fill the fields that
 * apply to their type; mMediaFormat is the MediaCodec output format when a MediaCodec made it.
 */
public class TrackInfo {
    public final int type;
    public int width;
    public int height;
    public float frameRate;
    public int bitrate;
    public int sampleRate;
    public int channels;
    public int encoderType;
    public byte[] extraData;
    public ByteBuffer csd0;
    public MediaFormat mMediaFormat;

    public TrackInfo(int type) {
        this.type = type;
    }
}
