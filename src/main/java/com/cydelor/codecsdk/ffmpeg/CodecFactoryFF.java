/*
 * Each static method builds a fresh FFmpeg-backed implementation of one codec interface from the
 * base package, giving it only the Context. Nothing is cached or shared, so two calls return two
 * independent objects. The class holds no state and needs no call order.
 */
package com.cydelor.codecsdk.ffmpeg;

import android.content.Context;

import com.cydelor.codecsdk.base.codec.BaseDecoder;
import com.cydelor.codecsdk.base.codec.BaseEncoder;
import com.cydelor.codecsdk.base.codec.Demuxer;
import com.cydelor.codecsdk.base.codec.EncodeController;
import com.cydelor.codecsdk.base.codec.Muxer;
import com.cydelor.codecsdk.base.codec.VideoDecoder;
import com.cydelor.codecsdk.base.codec.VideoEncoder;
import com.cydelor.codecsdk.ffmpeg.decode.FfmpegAudioDecoder;
import com.cydelor.codecsdk.ffmpeg.decode.FfmpegVideoDecoder;
import com.cydelor.codecsdk.ffmpeg.demux.FfmpegDemuxer;
import com.cydelor.codecsdk.ffmpeg.encode.FFmpegAudioEncoder;
import com.cydelor.codecsdk.ffmpeg.encode.FFmpegEncodeController;
import com.cydelor.codecsdk.ffmpeg.encode.FFmpegVideoEncoder;
import com.cydelor.codecsdk.ffmpeg.mux.FfmpegMuxer;

/**
 * The FFmpeg codecs that CodecFactory creates by name for DECODER_FF: decoders, encoders, the
 * encode controller, the demuxer and the muxer.
 */
public final class CodecFactoryFF {

    public static VideoDecoder createVideoDecoder(Context context, int type) {
        return new FfmpegVideoDecoder(context);
    }

    /**
     * Returned as the general BaseDecoder type rather than VideoDecoder, so callers see only the
     * base decoder interface for audio.
     */
    public static BaseDecoder createAudioDecoder(Context context) {
        return new FfmpegAudioDecoder(context);
    }

    public static VideoEncoder createVideoEncoder(Context context) {
        return new FFmpegVideoEncoder(context);
    }

    public static BaseEncoder createAudioEncoder(Context context) {
        return new FFmpegAudioEncoder(context);
    }

    /**
     * The controller gets only the Context, so this factory links it to none of the encoders it
     * returns.
     */
    public static EncodeController createEncodeController(Context context) {
        return new FFmpegEncodeController(context);
    }

    public static Demuxer createMediaDemuxer(Context context) {
        return new FfmpegDemuxer(context);
    }

    public static Muxer createMediaMuxer(Context context) {
        return new FfmpegMuxer(context);
    }
}
