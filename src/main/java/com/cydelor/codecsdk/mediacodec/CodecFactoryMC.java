package com.cydelor.codecsdk.mediacodec;

import android.content.Context;

import com.cydelor.codecsdk.base.codec.AudioRender;
import com.cydelor.codecsdk.base.codec.Muxer;
import com.cydelor.codecsdk.base.codec.VideoDecoder;
import com.cydelor.codecsdk.mediacodec.audio.AudioTrackRender;
import com.cydelor.codecsdk.mediacodec.decode.MediaCodecVideoDecoder;
import com.cydelor.codecsdk.mediacodec.muxer.Mp4Muxer;

/**
 * The platform (MediaCodec) codecs that CodecFactory creates by name for DECODER_MC: the video
 * decoder, the MP4 muxer and the AudioTrack renderer. The encoders and the demuxer exist only in
 * the FFmpeg factory.
 */
public final class CodecFactoryMC {

    public static VideoDecoder createVideoDecoder(Context context, int type) {
        return MediaCodecVideoDecoder.create(context, type);
    }

    public static Muxer createMediaMuxer(Context context) {
        return new Mp4Muxer(context);
    }

    public static AudioRender createAudioRender(Context context) {
        return new AudioTrackRender(context);
    }
}
