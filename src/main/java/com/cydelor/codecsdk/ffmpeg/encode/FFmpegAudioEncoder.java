/*
 * Encodes audio through a native encoder of type 1 and passes each finished packet on to the base
 * encoder's listeners. configure must run first: it creates the native encoder, attaches a
 * PacketReceiver whose callback is this class, prepares the encoder and fills trackInfo.
 * encodeFrame, flush and stop then act on that same encoder, guarded by the shared closed and
 * finished flags.
 */
package com.cydelor.codecsdk.ffmpeg.encode;

import android.content.Context;

import com.cydelor.codecsdk.base.bean.AudioFrame;
import com.cydelor.codecsdk.base.bean.Packet;
import com.cydelor.codecsdk.base.codec.BaseEncoder;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.param.EncodeParam;
import com.cydelor.codecsdk.base.util.AudioFormatUtils;
import com.cydelor.common.utils.Logger;

import java.nio.ByteBuffer;

public final class FFmpegAudioEncoder extends BaseEncoder implements PacketReceiver.PacketCallback {

    private NativeEncoderWrapper nativeEncoder;
    private PacketReceiver receiver;
    private boolean ready = true;

    public FFmpegAudioEncoder(Context context) {
        super(context);
    }

    private void registerReceiver() {
        // Audio packets are type 1 with a fixed 10000-byte buffer and usePtr false, while the
        // video encoder sizes its buffer to one frame and sets usePtr true.
        receiver = new PacketReceiver(1, 10000, false, this);
        nativeEncoder.registerUploader(receiver);
    }

    @Override
    public void configure(EncodeParam param) {
        nativeEncoder = new NativeEncoderWrapper(appContext, 1);
        // Registration happens before prepare and is skipped inside the wrapper if the native
        // handle is 0.
        registerReceiver();

        if (!nativeEncoder.prepare(param)) {
            dispatchError(CodecError.EncoderError.ffmpegAudioPrepareFail);
            return;
        }
        byte[] csd = new byte[nativeEncoder.getExtraDataSize()];
        // The codec config bytes are built by AudioFormatUtils from the sample rate and channel
        // count, not read from the native encoder.
        csd = AudioFormatUtils.buildCsd0(1, param.audio.sampleRate, param.audio.channels);
        trackInfo.sampleRate = param.audio.sampleRate;
        trackInfo.channels = param.audio.channels;
        trackInfo.extraData = csd;
        trackInfo.csd0 = ByteBuffer.wrap(csd);
        trackInfo.bitrate = param.audio.bitrate;
    }

    @Override
    public boolean encodeFrame(AudioFrame frame) {
        // After flush sets finished or stop sets closed, frames are refused with false. Otherwise
        // true is returned even when the native call fails, and that failure goes out through
        // dispatchError.
        if (!closed && !finished) {
            Logger.debug("AudioEncodeFF", "addAudioFrame: " + frame);
            if (!nativeEncoder.encodeFrame(frame.data)) {
                dispatchError(CodecError.EncoderError.ffmpegAudioAddFrameFail);
            }
            return true;
        }
        return false;
    }

    @Override
    public void flush() {
        if (nativeEncoder != null) {
            // The flag is set before stopping the native encoder, so encodeFrame rejects any frame
            // that arrives afterwards.
            finished = true;
            nativeEncoder.stop();
        }
    }

    @Override
    public void stop() {
        closed = true;
        // The wrapper's destroy zeroes its handle, so a second stop call does not destroy the
        // native encoder again.
        NativeEncoderWrapper nativeEncoder = this.nativeEncoder;
        if (nativeEncoder != null) {
            nativeEncoder.destroy();
        }
        PacketReceiver receiver = this.receiver;
        if (receiver != null) {
            receiver.destroy();
        }
    }

    @Override
    public void onPacket(Packet packet) {
        dispatchPacket(packet);
    }
}
