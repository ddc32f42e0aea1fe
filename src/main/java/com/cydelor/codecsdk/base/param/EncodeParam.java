/*
 * Serializable settings for one encode job: save path, temporary directory, and nested video and
 * audio settings. copy() builds a new instance and fills its final nested objects through
 * copyFrom. Every copied field is a primitive or a String, so the copy shares no mutable state
 * with the original.
 */
package com.cydelor.codecsdk.base.param;

import java.io.Serializable;

/**
 * 编码参数
 */
@SuppressWarnings("unused")
public class EncodeParam implements Serializable {
    /**
     * 保存路径
     */
    public String savePath;
    /**
     * 临时工作目录
     */
    public String tmpFileDir = null;

    /**
     * 视频参数
     */
    public final VideoParam video = new VideoParam();

    /**
     * 音频参数
     */
    public final AudioParam audio = new AudioParam();

    /**
     * Nested settings implement Serializable so that serializing the enclosing EncodeParam can
     * include them.
     */
    public static final class VideoParam implements Serializable {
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
         * 旋转角度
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
         * 关键帧间隔
         */
        public int keyFrameInterval = 1;
        /**
         * 编码器类型
         */
        public int encoderType;

        /**
         * Width, height and frame rate must all be strictly positive; bitrate, rotation and key
         * frame interval are not checked.
         */
        public final boolean isValid() {
            return width > 0 && height > 0 && frameRate > 0;
        }

        /**
         * All eight fields are copied, including the two that toString omits.
         */
        final void copyFrom(VideoParam v) {
            width = v.width;
            height = v.height;
            frameRate = v.frameRate;
            rotate = v.rotate;
            bitrate = v.bitrate;
            bitRateMode = v.bitRateMode;
            keyFrameInterval = v.keyFrameInterval;
            encoderType = v.encoderType;
        }

        @Override
        public String toString() {
            // keyFrameInterval and encoderType are not shown in this text.
            return "Video{" +
                    "width=" + width +
                    ", height=" + height +
                    ", frameRate=" + frameRate +
                    ", rotate=" + rotate +
                    ", bitrate=" + bitrate +
                    ", bitRateMode=" + bitRateMode +
                    '}';
        }
    }

    public static final class AudioParam implements Serializable {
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
         * Bitrate is not checked, so a zero bitrate still counts as valid.
         */
        public final boolean isValid() {
            return sampleRate > 0 && channels > 0;
        }

        final void copyFrom(AudioParam a) {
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
     * The nested video and audio values are copied into the new instance's own nested objects.
     */
    public EncodeParam copy() {
        final EncodeParam params = new EncodeParam();
        params.savePath = savePath;
        params.tmpFileDir = tmpFileDir;
        params.video.copyFrom(video);
        params.audio.copyFrom(audio);
        return params;
    }

    @Override
    public String toString() {
        // Nested video and audio print through their own toString methods.
        return "EncodeParam{" +
                "savePath='" + savePath + '\'' +
                ", tmpFileDir='" + tmpFileDir + '\'' +
                ", video=" + video +
                ", audio=" + audio +
                '}';
    }
}
