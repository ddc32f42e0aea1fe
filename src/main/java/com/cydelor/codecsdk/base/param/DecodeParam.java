/*
 * Holds the settings for one decode job: media format, quality, input and output paths, time
 * offset and duration, plus nested video and audio settings. The video and audio objects are
 * final, so copy() fills the new instance's own objects through their copyFrom methods instead of
 * replacing them. Crop and overlay rectangles are duplicated as new RectF objects. The overlay
 * Bitmap is shared by reference between the original and the copy.
 */
package com.cydelor.codecsdk.base.param;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * 解码参数
 */
@SuppressWarnings("unused")
public class DecodeParam {
    /**
     * 媒体格式
     */
    public String format = null;

    public int quality = 3;
    /**
     * 视频信息
     */
    public static final class VideoInfo2 {
        /**
         * 视频宽度
         */
        public int width;
        /**
         * 视频高度
         */
        public int height;
        /**
         * 编码帧率
         */
        public float frameRate;
        /**
         * 视频的旋转类型
         */
        public int rotate = 0;
        /**
         * 编码码率
         */
        public int bitrate;
        /**
         * 码率模式
         */
        public int bitRateMode = 0;
        /**
         * 裁切的位置
         */
        public RectF cropArea = null;

        /**
         * 覆盖到原始视频上
         */
        public Bitmap overlay = null;
        /**
         * overlay的区域
         */
        public RectF region = null;

        /**
         * A frame rate of zero passes here, while EncodeParam.VideoParam needs it strictly
         * positive; bitrate, rotation and the rectangles are not checked.
         */
        public final boolean isValid() {
            return width > 0 && height > 0 && frameRate >= 0;
        }

        /**
         * A null cropArea or region in the source leaves the target's current rectangle in place
         * rather than clearing it.
         */
        final void copyFrom(VideoInfo2 v) {
            width = v.width;
            height = v.height;
            frameRate = v.frameRate;
            rotate = v.rotate;
            bitrate = v.bitrate;
            bitRateMode = v.bitRateMode;
            if (v.cropArea != null) {
                cropArea = new RectF(v.cropArea);
            }
            // Only the Bitmap reference is copied, so both objects point at the same pixels.
            overlay = v.overlay;
            if (v.region != null) {
                region = new RectF(v.region);
            }
        }

        @Override
        public String toString() {
            // Overlay and region are left out of the text.
            return "Video{" +
                    "width=" + width +
                    ", height=" + height +
                    ", frameRate=" + frameRate +
                    ", rotate=" + rotate +
                    ", bitrate=" + bitrate +
                    ", bitRateMode=" + bitRateMode +
                    ", cropArea=" + cropArea +
                    '}';
        }
    }

    /**
     * 音频信息
     */
    public static final class AudioInfo2 {
        /**
         * 采样率
         */
        public int sampleRate;
        /**
         * 声道数
         */
        public int channels;
        /**
         * 码率
         */
        public int bitrate = 128_000;

        /**
         * All three audio fields are primitives, so this is a full copy.
         */
        final void copyFrom(AudioInfo2 a) {
            sampleRate = a.sampleRate;
            channels = a.channels;
            bitrate = a.bitrate;
        }

        @Override
        public String toString() {
            return "Audio{" +
                    "sampleRate=" + sampleRate +
                    ", channels=" + channels +
                    ", bitrate=" + bitrate +
                    '}';
        }
    }

    /**
     * 视频信息
     */
    public final VideoInfo2 video = new VideoInfo2();
    /**
     * 音频信息
     */
    public final AudioInfo2 audio = new AudioInfo2();

    public String inputPath;

    public String outputPath;

    /**
     * 解码时间的偏移量
     */
    public long startTime;

    public long duration;

    /**
     * The fresh instance starts with null rectangles, so a source without crop or region yields a
     * copy without them, despite copyFrom keeping existing values.
     */
    public DecodeParam copy() {
        final DecodeParam params = new DecodeParam();
        params.format = format;
        params.quality = quality;
        params.inputPath = inputPath;
        params.outputPath = outputPath;
        params.startTime = startTime;
        params.duration = duration;
        params.video.copyFrom(video);
        params.audio.copyFrom(audio);
        return params;
    }

}
