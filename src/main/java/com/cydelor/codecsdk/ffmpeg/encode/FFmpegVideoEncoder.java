/*
 * Encodes video frames with a native encoder of type 2 and forwards each packet to listeners
 * through notifyPacket. configure adjusts the caller's param, creates the encoder, registers a
 * frame-sized PacketReceiver and, on a successful prepare, copies the size, bitrate, frame rate
 * and extra data into trackInfo. encodeFrame works until close sets stopped, and close releases
 * both the encoder and the receiver.
 */
package com.cydelor.codecsdk.ffmpeg.encode;

import android.content.Context;

import com.cydelor.codecsdk.base.bean.Packet;
import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.codec.VideoEncoder;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.param.EncodeParam;

public final class FFmpegVideoEncoder extends VideoEncoder implements PacketReceiver.PacketCallback {

    private NativeEncoderWrapper nativeEncoder;
    private PacketReceiver receiver;

    public FFmpegVideoEncoder(Context context) {
        super(context);
        this.codecType = 2;
    }

    @Override
    public boolean configure(EncodeParam param) {
        // The bitrate is computed from the size before alignment, so it reflects the caller's
        // dimensions.
        param.video.bitrate = computeBitrate(param.video.width, param.video.height);
        // align the frame size down to multiples of 16
        param.video.width = param.video.width / 16 * 16;
        // For example, 1920x1080 becomes 1920x1072, since 1080 / 16 = 67 in integer division and
        // 67 * 16 = 1072. The aligned values are written back into the caller's param object.
        param.video.height = param.video.height / 16 * 16;

        // This must be set before registerReceiver, which reads the aligned size from encodeParam.
        this.encodeParam = param;
        nativeEncoder = new NativeEncoderWrapper(context, 2);
        registerReceiver();

        if (nativeEncoder.prepare(param)) {
            // The extra data is read only after prepare succeeds, so the handle is valid and the
            // size comes from the native encoder.
            byte[] extra = new byte[nativeEncoder.getExtraDataSize()];
            nativeEncoder.getExtraData(extra);
            applyFormat(param, extra);
            return true;
        }
        notifyError(CodecError.EncoderError.ffmpegEncoderPrepareFail);
        return false;
    }

    private void applyFormat(EncodeParam param, byte[] extra) {
        trackInfo.width = param.video.width;
        trackInfo.height = param.video.height;
        trackInfo.bitrate = param.video.bitrate;
        trackInfo.frameRate = param.video.frameRate;
        trackInfo.extraData = extra;
        trackInfo.encoderType = param.video.encoderType;
    }

    @Override
    public boolean encodeFrame(VideoFrame frame) {
        // close sets stopped, and after that frames are rejected before they reach the released
        // encoder.
        if (stopped) {
            return false;
        }
        if (!nativeEncoder.encodeFrame(frame.getPixels())) {
            notifyError(CodecError.EncoderError.ffmpegEncodeFail);
            return false;
        }
        return true;
    }

    @Override
    public void flush() {
        NativeEncoderWrapper nativeEncoder = this.nativeEncoder;
        if (nativeEncoder != null) {
            // Unlike the audio encoder, flush sets no flag here, so encodeFrame keeps accepting
            // frames after it.
            nativeEncoder.stop();
        }
    }

    @Override
    public void close() {
        stopped = true;
        NativeEncoderWrapper nativeEncoder = this.nativeEncoder;
        if (nativeEncoder != null) {
            nativeEncoder.destroy();
        }
        PacketReceiver receiver = this.receiver;
        if (receiver != null) {
            receiver.destroy();
        }
    }

    private void registerReceiver() {
        // buffer sized for one YUV420 frame
        int size = encodeParam.video.width * encodeParam.video.height * 3 / 2;
        receiver = new PacketReceiver(2, size, true, this);
        nativeEncoder.registerUploader(receiver);
    }

    @Override
    public void onPacket(Packet packet) {
        notifyPacket(packet);
    }
}
