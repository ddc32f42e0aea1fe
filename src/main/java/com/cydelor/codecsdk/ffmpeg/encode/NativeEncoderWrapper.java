/*
 * Holds one native encoder handle and forwards each call to NativeEncoder with it. A handle of 0
 * means the encoder is absent or destroyed. In that state every method skips the native call and
 * returns false, -1 or nothing.
 */
package com.cydelor.codecsdk.ffmpeg.encode;

import android.content.Context;

import com.cydelor.codecsdk.base.param.EncodeParam;
import com.cydelor.nativecodec.NativeEncoder;

class NativeEncoderWrapper {

    private long handle;

    NativeEncoderWrapper(Context context, int encoderType) {
        // encoderType is 1 from the audio encoder and 2 from the video encoder.
        this.handle = NativeEncoder.create(context.getApplicationContext(), encoderType);
    }

    boolean prepare(EncodeParam param) {
        if (isValid()) {
            // All video and audio fields are copied whatever the encoder type, so the audio
            // encoder also passes along its param's video values.
            Param nativeParam = new Param();
            nativeParam.videoBitrate = param.video.bitrate;
            nativeParam.videoBitrateMode = param.video.bitRateMode;
            nativeParam.frameRate = param.video.frameRate;
            nativeParam.srcWidth = param.video.width;
            nativeParam.srcHeight = param.video.height;
            nativeParam.audioBitrate = param.audio.bitrate;
            nativeParam.sampleRate = param.audio.sampleRate;
            nativeParam.channels = param.audio.channels;
            return NativeEncoder.prepare(handle, nativeParam);
        }
        return false;
    }

    boolean encodeFrame(byte[] data) {
        if (isValid()) {
            return NativeEncoder.encode(handle, data);
        }
        return false;
    }

    int getExtraDataSize() {
        if (isValid()) {
            return NativeEncoder.getExtraDataSize(handle);
        }
        return -1;
    }

    int getExtraData(byte[] data) {
        if (isValid()) {
            NativeEncoder.getExtraData(handle, data);
        }
        return -1;
    }

    void registerUploader(PacketReceiver receiver) {
        if (isValid()) {
            NativeEncoder.registerUploader(handle, receiver);
        }
    }

    void stop() {
        if (isValid()) {
            NativeEncoder.stop(handle);
        }
    }

    void destroy() {
        if (isValid()) {
            NativeEncoder.destroy(handle);
            // Zeroing the handle turns every later call, including a second destroy, into a no-op.
            this.handle = 0;
        }
    }

    private boolean isValid() {
        return this.handle != 0;
    }
}
