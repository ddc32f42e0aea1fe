/*
 * Transcodes one input file into an encoded output, with an optional trim range, crop, rotation
 * and bitmap overlay. The constructor probes the source and decides which tracks exist; run() then
 * creates the encoder and feeds it. Audio frames go straight from the audio reader to the encoder.
 * Video frames are decoded at fixed timestamps, drawn by the renderer, and passed on either as a
 * texture or as read-back pixels. Encoder setup and renderer teardown are posted to the video
 * decoder's thread when video is present and run inline otherwise, and encoder events are relayed
 * to the listener on the main thread.
 */
package com.cydelor.codecsdk.base.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.codecsdk.base.audio.CodecFactory;
import com.cydelor.codecsdk.base.bean.AudioFrame;
import com.cydelor.codecsdk.base.bean.AudioInfo;
import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.codec.BaseMediaProcessor;
import com.cydelor.codecsdk.base.codec.EncodeController;
import com.cydelor.codecsdk.base.codec.FrameTimelineDecoder;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.util.DeviceUtils;
import com.cydelor.codecsdk.base.param.DecodeParam;
import com.cydelor.codecsdk.base.param.EncodeParam;
import com.cydelor.codecsdk.base.render.Renderer;
import com.cydelor.codecsdk.base.render.VideoRenderer;
import com.cydelor.common.utils.Logger;
import com.cydelor.opengllib.reader.PixelReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 在视视频帧队列的基础之上，加入音频的转码
 */
public final class MediaTranscodeTask extends BaseTask {

    /**
     * Bound to the main looper, so every TaskListener callback arrives on the main thread whatever
     * thread raised the event.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EncodeController videoEncoder;    //编码器
    private FrameTimelineDecoder videoDecoder; //视频帧解码队列
    private VideoInfo videoInfo; //视频信息

    private BaseMediaProcessor audioDecoder; //音频解码器
    private AudioInfo audioInfo;

    private final DecodeParam transcodeParam;
    private final int encoderType;

    private boolean hasAudio; //是否有音频
    private boolean hasVideo; //是否有视频

    private PixelReader pixelReader;
    private Renderer renderer;
    /**
     * Created on the first encoded frame and reused for every later one; set back to null when a
     * write fails so it is rebuilt.
     */
    private VideoFrame outputFrame;

    private float frameRate;  //帧率
    private int audioChannels; //音频通道
    private int audioSampleRate; //音频采样率
    private int videoWidth;   //视频宽
    private int videoHeight;  //视频高

    public MediaTranscodeTask(Context context, int encoderType, DecodeParam transcodeParam) {
        super(context);

        this.transcodeParam = transcodeParam;
        this.encoderType = encoderType;

        init();
    }

    //根据视频帧率截取所有的帧时间戳
    private long[] frameTimestamps() {
        // Worked case: frameRate 25 gives 40 ms per frame; a 1000 ms video gives 25 slots. With
        // startTime 100 and duration 300 the kept times are 120, 160, 200, 240 and 280, and the
        // loop stops at 320.
        float single = 1000.0f / frameRate; //单帧时长
        int total = (int) (videoInfo.duration / single); //视频长度除以单帧时长, 得到总帧数
        List<Long> timelines = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            long frameTime = (long) (single * i);
            // duration is compared directly with absolute frame times, so it acts as the end bound
            // of the range, not as a length.
            if (transcodeParam.startTime <= frameTime && transcodeParam.duration >= frameTime) {
                timelines.add(frameTime);
            }
            if (frameTime > transcodeParam.duration) {
                break;
            }
        }
        long[] result = new long[timelines.size()];
        for (int i = 0; i < timelines.size(); i++) {
            result[i] = timelines.get(i);
        }
        return result;
    }

    private void init() {
        // Must run first, because every step below depends on hasVideo and hasAudio.
        setMediaTypes(transcodeParam.quality);
        String source = transcodeParam.inputPath;
        
        // init video
        if (hasVideo) {
            // The decoder comes from a different factory call with different arguments on models
            // that DeviceUtils flags.
            if (DeviceUtils.isUnsupportedModel()) {
                videoDecoder = CodecFactory.createEncoderWithSize(context, 2, 3);
            } else {
                videoDecoder = CodecFactory.createEncoder(context, 6);
            }
            videoDecoder.setDataSource(Uri.parse(source));
            videoInfo = videoDecoder.getVideoInfo();
            assert videoInfo != null : "videoinfo 为null";
            // Zero means keep the source rate, rounded to a whole number, so 29.97 becomes 30.
            frameRate = transcodeParam.video.frameRate == 0 ? Math.round(videoInfo.frameRate) : transcodeParam.video.frameRate;
            readVideoSize();
        }

        if (hasAudio) {
            audioDecoder = CodecFactory.createAudioFrameReader(context);
            audioDecoder.setSource(Uri.parse(source));
            audioInfo = audioDecoder.getAudioInfo();
            // As with frame rate, a zero channel count or sample rate in the request falls back to
            // the source's value.
            audioChannels = transcodeParam.audio.channels == 0 ? audioInfo.channels : transcodeParam.audio.channels;
            audioSampleRate = transcodeParam.audio.sampleRate == 0 ? audioInfo.sampleRate : transcodeParam.audio.sampleRate;
        }
    }

    @Override
    public void run() {
        // A task cancelled before it starts never creates an encoder.
        if (cancelled) {
            return;
        }
        //初始化编码器
        startEncoder(transcodeParam);
        if (hasAudio) {
            transcodeAudio();
        }
        if (hasVideo) {
            transcodeVideo();
        }
    }

    public void release() {
        long t = System.currentTimeMillis();
        // Cancelling first stops the encoder and decoders before their resources are freed below.
        cancel();
        releaseRenderers();

        if (audioDecoder != null) {
            audioDecoder.release();
            audioDecoder = null;
        }
        long t2 = System.currentTimeMillis();
        Logger.debug("MediaTranscodeTask", "transcode cost1 : " + (t2 - t), new Object[0]);

        t = System.currentTimeMillis();
        Logger.debug("MediaTranscodeTask", "transcode cost2 : " + (t - t2), new Object[0]);

        if (videoDecoder != null) {
            videoDecoder.release();
            videoDecoder = null;
        }
        Logger.debug("MediaTranscodeTask", "transcode cost3 : " + (System.currentTimeMillis() - t), new Object[0]);

        // Same lock as the runnable in releaseRenderers, so the encoder cannot be released and
        // nulled while that runnable is resuming it.
        synchronized (this) {
            if (videoEncoder != null) {
                videoEncoder.release();
                videoEncoder = null;
            }
        }

        Logger.debug("MediaTranscodeTask", "transcode cost3 : " + (System.currentTimeMillis() - t), new Object[0]);
    }

    @Override
    public void cancel() {
        super.cancel();
        // Each component is null-checked because an audio-only or video-only task never creates
        // the others.
        if (videoEncoder != null) {
            videoEncoder.cancel();
        }
        if (audioDecoder != null) {
            audioDecoder.cancel();
        }
        if (videoDecoder != null) {
            videoDecoder.cancel();
        }
    }

    private void releaseRenderers() {
        // Runs on the decoder thread when video exists, so renderer and reader are released on
        // that thread; the encoder paused in startEncoder is resumed at the end.
        runOnDecodeThread(new Runnable() {
            @Override
            public void run() {
                if (renderer != null) {
                    renderer.release();
                }
                if (pixelReader != null) {
                    pixelReader.release();
                }
                synchronized (MediaTranscodeTask.this) {
                    if (videoEncoder != null) {
                        videoEncoder.resume();
                    }
                }
            }
        });
    }

    private void transcodeVideo() {
        videoDecoder.setListener(new FrameTimelineDecoder.StateCallback() {
            @Override
            public void onResult(FrameTimelineDecoder decoder, VideoFrame frame) {
                // A null frame is skipped with a warning and the decoder carries on.
                if (frame == null) {
                    Logger.warn("MediaTranscodeTask", "transcode video frame is null");
                    return;
                }
                renderFrame(frame);
                //supply video frame
                encodeFrame(frame);
            }
        });
        videoDecoder.setErrorCallback(new FrameTimelineDecoder.SequenceErrorCallback() {
            @Override
            public void onError(FrameTimelineDecoder decoder, CodecError.ErrorInfo errorInfo) {
                notifyError(errorInfo);
            }
        });

        assert videoInfo != null : "mVideoInfo is null ";
        initRenderer();
        // frameTimestamps needs frameRate and videoInfo, both set in init.
        long[] frames = frameTimestamps();

        videoDecoder.decodeFrames(frames);
    }

    private void transcodeAudio() {
        if (audioDecoder == null) return;

        audioDecoder.setErrorListener(new BaseMediaProcessor.ErrorListener() {
            @Override
            public void onError(BaseMediaProcessor processor, CodecError.ErrorInfo error) {
                notifyError(error);
            }
        });

        audioDecoder.setOutputListener(new BaseMediaProcessor.OutputListener() {
            @Override
            public void onOutput(BaseMediaProcessor processor, AudioFrame frame) {
                // Ordinary frames are written to the encoder; the end-of-stream frame triggers
                // flushAudio instead of a write.
                if (!frame.isEndOfStream()) {
                    videoEncoder.writeFrame(frame);
                } else {
                    videoEncoder.flushAudio();
                }
            }
        });

        // Goes through the same path as the encoder setup in startEncoder, after it, and setting
        // the range is what starts audio output here.
        runOnDecodeThread(new Runnable() {
            @Override
            public void run() {
                //设置裁剪时间
                audioDecoder.setRange(transcodeParam.startTime, transcodeParam.duration);
            }
        });
    }

    /**
     * 创建渲染器
     */
    private void initRenderer() {
        renderer = new VideoRenderer();
        // The matrix combines crop, vertical flip and source rotation; the size comes from the
        // requested output width and height.
        renderer.setTransform(computeTransformMatrix());
        renderer.setSize(videoWidth, videoHeight);
        applyOverlay();
    }

    private void applyOverlay() {
        Bitmap olBmp = transcodeParam.video.overlay;
        RectF olRect = transcodeParam.video.region;
        // The overlay is enabled only when both the bitmap and its region are given; either alone
        // is ignored.
        if (olBmp != null && olRect != null) {
            renderer.setOverlay(olBmp, olRect);
            renderer.setOverlayEnabled(true);
        }
    }

    private void renderFrame(VideoFrame frame) {
        if (renderer != null) {
            renderer.renderFrame(frame);
        }
    }

    private void encodeFrame(VideoFrame frame) {
        // Mode 1 passes the renderer's texture id in the frame's flags, with a frame sized from
        // the first decoded frame; mode 2 reads the texture back into bytes.
        if (videoEncoder.getMode() == 1) {   //TEXTURE
            if (outputFrame == null) {
                outputFrame = new VideoFrame(frame.getWidth(), frame.getHeight(), 2);
            }
            int tex = renderer.getTextureId();
            outputFrame.setFlags(tex);
        } else if (videoEncoder.getMode() == 2) { //PIXEL
            if (outputFrame == null) {
                // Pixel mode rounds each side down to a multiple of 16, so 1080 becomes 1072 and
                // the read-back area may be slightly smaller than the render.
                int newWidth = videoWidth / 16 * 16;
                int newHeight = videoHeight / 16 * 16;
                outputFrame = new VideoFrame(newWidth, newHeight, 3);
            }
            if (pixelReader == null) {
                pixelReader = new PixelReader();
            }
            int tex = renderer.getTextureId();
            byte[] pixels = pixelReader.renderToBytes(tex, outputFrame.getWidth(), outputFrame.getHeight());
            outputFrame.setPixels(pixels);
        }
        if (outputFrame != null) {
            // When the encoder rejects a frame, the output frame is dropped so the next frame
            // rebuilds it for whatever mode getMode then reports, and video decoding and audio
            // reading start again from the beginning.
            if (!videoEncoder.writeFrame(outputFrame)) {
                Logger.error("MediaTranscodeTask", "硬编码失败了，编码器内部会自动切换到软编码，一切需要从零开");
                outputFrame = null;
                videoDecoder.prepare();
                if (audioDecoder != null) {
                    audioDecoder.rewind();
                }
            } else {
                // The end of the video stream is flushed only after its last frame was written
                // successfully.
                if (frame.isEndOfStream()) {
                    videoEncoder.flushVideo();
                }
            }
        }
    }

    private void startEncoder(DecodeParam param) {
        //创建转码参数
        final EncodeParam encodeParam = buildEncodeParam(param);
        runOnDecodeThread(new Runnable() {
            @Override
            public void run() {
                //创建编码器
                videoEncoder = CodecFactory.createDecodeController(context, encoderType);
                videoEncoder.setListener(new EncodeController.EncodeListener() {
                    @Override
                    public void onFinish(EncodeController encoder) {
                        notifyComplete();
                    }

                    @Override
                    public void onCancel(EncodeController encoder) {
                        notifyCancelled();
                    }

                    @Override
                    public void onStart(EncodeController encoder) {
                        notifyReady();
                    }

                    @Override
                    public void onError(EncodeController encoder, CodecError.ErrorInfo errorInfo) {
                        notifyError(errorInfo);
                    }

                    @Override
                    public void onProgress(EncodeController encoder, long progress) {
                        notifyProgress(progress);
                    }
                });
                videoEncoder.setErrorCallback(new EncodeController.EncodeErrorCallback() {
                    @Override
                    public void onErrorInfo(EncodeController encoder, CodecError.ErrorInfo error) {
                        onError(encoder, error);
                    }

                    public void onError(EncodeController encoder, CodecError.ErrorInfo error) {

                    }
                });

                videoEncoder.start(encodeParam);
                // With video present the encoder is paused right after start; releaseRenderers is
                // what resumes it.
                if (hasVideo) {
                    videoEncoder.pause();
                }
            }
        });
    }

    private void runOnDecodeThread(Runnable runnable) {
        // With video, work is posted to the decoder and dropped if the decoder is null; with audio
        // only, it runs at once on the caller's thread.
        if (hasVideo) {
            if (videoDecoder != null) {
                videoDecoder.post(runnable);
            }
        } else {
            runnable.run();
        }
    }

    private float[] computeTransformMatrix() {
        float[] transform = new float[16];

        // Set identity matrix
        Matrix.setIdentityM(transform, 0);

        //  scale
        RectF crop = transcodeParam.video.cropArea;
        if (crop != null) {
            // The crop rect is treated as fractions of the frame: scaling by its reciprocal fills
            // the output with the crop, and the shift moves its centre. Example: left 0, top 0,
            // size 0.5 gives scale 2, tx 0.5, ty -0.5.
            float sx = crop.width();
            float sy = crop.height();
            float tx = 1.0f - (2.0f * (sx / 2.0f + crop.left));
            float ty = (2.0f * (sy / 2.0f + crop.top)) - 1.0f;
            Matrix.scaleM(transform, 0, 1.0f / sx, 1.0f / sy, 1.0f);
            Matrix.translateM(transform, 0, tx, ty, 0.0f);
        }

        //flip y
        Matrix.scaleM(transform, 0, 1, -1, 1);

        //rotation
        Matrix.rotateM(transform, 0, videoInfo.rotation, 0.0f, 0.0f, 1.0f);
        // Rotation uses the source's rotation value in degrees about the Z axis, applied after the
        // flip.
        return transform;
    }

    private EncodeParam buildEncodeParam(DecodeParam transcodeParam) {
        EncodeParam encodeParam = new EncodeParam();
        encodeParam.video.bitRateMode = transcodeParam.video.bitRateMode;
        // Output size is the requested width and height from readVideoSize, not the source size.
        encodeParam.video.width = videoWidth;
        encodeParam.video.height = videoHeight;
        encodeParam.video.frameRate = frameRate;
        encodeParam.savePath = transcodeParam.outputPath;
        encodeParam.audio.channels = audioChannels;
        encodeParam.audio.sampleRate = audioSampleRate;
        encodeParam.audio.bitrate = transcodeParam.audio.bitrate;
        return encodeParam;
    }

    //1: 音频, 2: 视频, 3: 音视频
    private void setMediaTypes(int quality) {
        // Any other value leaves both flags false, so run only creates the encoder and feeds it
        // nothing.
        switch (quality) {
            case 3:
                hasAudio = true;
                hasVideo = true;
                break;
            case 1:
                hasAudio = true;
                break;
            case 2:
                hasVideo = true;
                break;
        }
    }

    private void notifyReady() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the posted runnable runs, so clearing it before then
                // drops the event.
                if (listener != null) {
                    listener.onReady();
                }
            }
        });
    }

    private void notifyProgress(final long progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    private void notifyComplete() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
    }

    private void notifyCancelled() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });
    }

    private void notifyError(final CodecError.ErrorInfo errorInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(errorInfo);
                }
            }
        });
    }

    public long getTrimmedDuration() {
        long duration = 0;
        // Returns the sum over the present tracks, each capped at its own length. Example:
        // startTime 1000 and duration 5000 give 4000; a 3000 ms video and 6000 ms audio yield 3000
        // + 4000 = 7000.
        long trimmedDuration = transcodeParam.duration - transcodeParam.startTime;
        if (videoInfo != null) {
            duration += trimmedDuration < videoInfo.duration ? trimmedDuration : videoInfo.duration;
        }
        if (audioInfo != null) {
            duration += trimmedDuration < audioInfo.duration ? trimmedDuration : audioInfo.duration;
        }
        return duration;
    }

    private void readVideoSize() {
        videoWidth = transcodeParam.video.width;
        videoHeight = transcodeParam.video.height;
    }
}
