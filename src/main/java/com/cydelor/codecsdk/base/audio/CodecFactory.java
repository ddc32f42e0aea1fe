/*
 * Static factory for the SDK's codec objects. Some methods construct package classes directly. The
 * rest call a static method, found by name through ReflectUtils, on a factory class chosen by a
 * type code. An unknown code maps to an empty class name, and the method then returns null. Video
 * decoders, audio decoders and video encoders made this way are registered with CodecManager; the
 * other reflective products are not.
 */
package com.cydelor.codecsdk.base.audio;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.codec.AudioRender;
import com.cydelor.codecsdk.base.codec.BaseDecoder;
import com.cydelor.codecsdk.base.codec.BaseEncoder;
import com.cydelor.codecsdk.base.codec.BaseMediaProcessor;
import com.cydelor.codecsdk.base.codec.EncodeController;
import com.cydelor.codecsdk.base.codec.FrameTimelineDecoder;
import com.cydelor.codecsdk.base.codec.MediaController;
import com.cydelor.codecsdk.base.codec.Demuxer;
import com.cydelor.codecsdk.base.codec.MediaTask;
import com.cydelor.codecsdk.base.codec.Muxer;
import com.cydelor.codecsdk.base.codec.VideoDecoder;
import com.cydelor.codecsdk.base.codec.VideoEncoder;
import com.cydelor.codecsdk.base.pool.CodecManager;
import com.cydelor.codecsdk.base.util.ReflectUtils;

public final class CodecFactory {

    public static VideoDecoder createDefaultVideoDecoder(Context context) {
        return new VideoDecoderAuto(context);
    }

    public static VideoDecoder createVideoDecoder(Context context, int type) {
        return new VideoDecoderAuto(context, type);
    }

    public static EncodeController createDecodeController(Context context, int type) {
        return new EncodeControllerAuto(context, type);
    }

    public static FrameTimelineDecoder createEncoder(Context context, int type) {
        return new AutoVideoFrameReader(context, type);
    }

    public static FrameTimelineDecoder createEncoderWithSize(Context context, int type, int size) {
        return new AutoVideoFrameReader(context, type, size);
    }

    public static BaseMediaProcessor createAudioFrameReader(Context context) {
        // Defaults the format argument to 2.
        return createAudioFrameReader(context, 2);
    }

    public static BaseMediaProcessor createAudioFrameReader(Context context, int format) {
        return new AutoAudioFrameReader(context, format);
    }

    public static MediaTask createAudioSource(Context context, int type) {
        return new MediaTranscoderAuto(context, type);
    }

    public static MediaController createAudioPlayer(Context context, int type) {
        return new AudioPlayer(context, type);
    }

    /**
     * Type codes for factoryClassName: DECODER_MC and DECODER_FFMC select the same
     * MediaCodec-named class, and DECODER_FF selects the FFmpeg-named class.
     */
    public static final int DECODER_MC = 0x01;
    public static final int DECODER_FF = 0x02;
    public static final int DECODER_FFMC = 0x03;

    /**
     * hardware picks the factory class and type is passed through to its
     * createVideoDecoder(Context, int).
     */
    public static VideoDecoder createVideoDecoder(Context context, int hardware, int type) {
        VideoDecoder decoder = null;
        String clazz = factoryClassName(hardware);
        if (!TextUtils.isEmpty(clazz)) {
            decoder = (VideoDecoder) ReflectUtils.invokeStaticMethod(clazz, "createVideoDecoder", new Class[]{Context.class, int.class}, context, type);
        }

        // Only a decoder that was actually created is attached to CodecManager.
        if(null != decoder) {
            CodecManager.getInstance().attach(decoder);
        }

        return decoder;
    }

    /**
     * Calls createAudioDecoder(Context) on the chosen class; AudioPlayer and AutoAudioFrameReader
     * both get their decoders here.
     */
    public static BaseDecoder createAudioDecoder(Context context, int hardware) {
        BaseDecoder decoder = null;
        String clazz = factoryClassName(hardware);
        if (!TextUtils.isEmpty(clazz)) {
            decoder = (BaseDecoder) ReflectUtils.invokeStaticMethod(clazz, "createAudioDecoder", new Class[]{Context.class}, context);
        }

        if(null != decoder) {
            CodecManager.getInstance().attach(decoder);
        }

        return decoder;
    }

    public static VideoEncoder createVideoEncoder(Context context , int hardware) {
        VideoEncoder encoder = null;
        String clazz = factoryClassName(hardware);
        if (!TextUtils.isEmpty(clazz)) {
            encoder = (VideoEncoder) ReflectUtils.invokeStaticMethod(clazz, "createVideoEncoder", new Class[]{Context.class}, context);
        }

        if(null != encoder) {
            CodecManager.getInstance().attach(encoder);
        }

        return encoder;
    }


    /**
     * Unlike the decoders and the video encoder, the audio encoder is not attached to
     * CodecManager.
     */
    public static BaseEncoder createAudioEncoder(Context context , int hardware) {
        String clazz = factoryClassName(hardware);
        BaseEncoder encoder = null;
        if (!TextUtils.isEmpty(clazz)) {
            encoder = (BaseEncoder) ReflectUtils.invokeStaticMethod(clazz, "createAudioEncoder", new Class[]{Context.class}, context);
        }

        return encoder;
    }

    public static EncodeController createEncodeController(Context context, int hardware) {
        String clazz = factoryClassName(hardware);
        EncodeController controller = null;
        if (!TextUtils.isEmpty(clazz)) {
            controller = (EncodeController) ReflectUtils.invokeStaticMethod(clazz, "createEncodeController", new Class[]{Context.class}, context);
        }
        return controller;
    }

    public static Demuxer createMediaDemuxer(Context context) {
        // The demuxer always comes from the DECODER_FF factory.
        String clazz = factoryClassName(DECODER_FF);
        Demuxer demuxer = null;
        if (!TextUtils.isEmpty(clazz)) {
            demuxer = (Demuxer) ReflectUtils.invokeStaticMethod(clazz, "createMediaDemuxer", new Class[]{Context.class}, context);
        }
        return demuxer;
    }

    public static Muxer createMediaMuxer(Context context, int hardware) {
        // Below API level 18 (JELLY_BEAN_MR2) the muxer always comes from the DECODER_FF factory,
        // whatever was asked for.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            hardware = DECODER_FF;
        }

        String clazz = factoryClassName(hardware);
        Muxer muxer = null;
        if (!TextUtils.isEmpty(clazz)) {
            muxer = (Muxer) ReflectUtils.invokeStaticMethod(clazz, "createMediaMuxer", new Class[]{Context.class}, context);
        }
        return muxer;
    }

    /**
     * May return null for an unknown code; AudioPlayer calls initTrack on the result at once.
     */
    public static AudioRender createAudioRender(Context context, int hardware) {
        String clazz = factoryClassName(hardware);
        AudioRender render = null;
        if (!TextUtils.isEmpty(clazz)) {
            render = (AudioRender) ReflectUtils.invokeStaticMethod(clazz, "createAudioRender", new Class[]{Context.class}, context);
        }
        return render;
    }

    private static String factoryClassName(int type) {
        String clazz;
        switch (type) {
            case DECODER_MC:
                clazz = MediaCodecFactoryFq;
                break;
            case DECODER_FF:
                clazz = FFmpegFactoryFq;
                break;
            // DECODER_FFMC resolves to the same class as DECODER_MC.
            case DECODER_FFMC:
                clazz = MediaCodecFactoryFq;
                break;
            default:
                // An empty name makes each caller skip the reflective call and return null.
                clazz = "";
                break;
        }
        return clazz;
    }

    /**
     * Fully qualified names of the two factory classes, loaded by reflection.
     */
    private static final String MediaCodecFactoryFq = "com.cydelor.codecsdk.mediacodec.CodecFactoryMC";
    private static final String FFmpegFactoryFq = "com.cydelor.codecsdk.ffmpeg.CodecFactoryFF";
}
