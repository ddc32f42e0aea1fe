/*
 * Catalog of codec error codes with their messages, grouped by stage in nested interfaces whose
 * ErrorInfo constants are implicitly public static final. ErrorInfo objects are built only through
 * create. GeneralError adds two shared codes and a range check that picks out MediaCodec video
 * encoder failures.
 */
package com.cydelor.codecsdk.base.error;

/**
 * 编解码过程错误统一定义和处理
 */
public interface CodecError {

    // 解码错误码 100-1000
    interface DecoderError {

        // ffmpeg
        ErrorInfo ffmpegVideoDecoderInitFail = ErrorInfo.create(101, "FFmpeg视频解码初始化失败");
        ErrorInfo ffmpegAudioDecoderInitFail = ErrorInfo.create(102, "FFmpeg音频解码初始化失败");


        // MediaCodec
        ErrorInfo mediaCodecDecodeFallbackFail = ErrorInfo.create(500, "MediaCodec视频解码失败转软解");
        ErrorInfo mediaCodecExtractorInitFail = ErrorInfo.create(501, "MediaCodec视频解码初始化Extract失败");
        ErrorInfo mediaCodecNoVideoTrackInit = ErrorInfo.create(502, "MediaCodec视频解码初始化找不到视频轨道");
        ErrorInfo mediaCodecConfigFail = ErrorInfo.create(503, "MediaCodec视频解码config失败");
        ErrorInfo mediaCodecDequeueFail = ErrorInfo.create(504, "MediaCodec视频解码dequeueInputbuffer/dequeueOutputBuffer失败");

        ErrorInfo mediaCodecAudioConfigFail = ErrorInfo.create(505, "MediaCodec音频解码Config失败");
        ErrorInfo mediaCodecAudioDequeueFail = ErrorInfo.create(506, "MediaCodec音频解码dequeueInputbuffer/dequeueOutputBuffer失败");
        ErrorInfo mediaCodecAudioMetadataFail = ErrorInfo.create(507, "MediaCodec音频元数据失败");
        ErrorInfo mediaCodecNoAudioTrackInit = ErrorInfo.create(508, "MediaCodec视频解码初始化找不到音频轨道");
    }

    // 编码错误码 1000-2000
    interface EncoderError {

        // FFmpeg
        ErrorInfo ffmpegEncoderInitFail = ErrorInfo.create(1001, "FFmpeg视频编码初始化失败");
        ErrorInfo ffmpegEncoderPrepareFail = ErrorInfo.create(1002, "FFmpeg视频编码prepare失败");
        ErrorInfo ffmpegEncodeFail = ErrorInfo.create(1003, "FFmpeg视频编码过程失败");
        ErrorInfo ffmpegAudioPrepareFail = ErrorInfo.create(1004, "FFmpeg音频编码prepare失败");
        ErrorInfo ffmpegAudioAddFrameFail = ErrorInfo.create(1005, "FFmpeg音频编码addFrame失败");


        // MediaCodec, video
        ErrorInfo mediaCodecEncodeFallbackFail = ErrorInfo.create(1500, "MediaCodec视频编码失败转软编");
        ErrorInfo mediaCodecEncoderInitFail = ErrorInfo.create(1501, "MediaCodec视频编码初始化失败");
        ErrorInfo mediaCodecEncoderPrepareFail = ErrorInfo.create(1502, "MediaCodec视频编码prepare失败");
        ErrorInfo mediaCodecEncodeProcessFail = ErrorInfo.create(1503, "MediaCodec视频编码过程失败");
        ErrorInfo mediaCodecBufferOverflow = ErrorInfo.create(1504, "MediaCodec视频编码BufferOverflow");


        // MediaCodec, audio
        ErrorInfo mediaCodecAudioEncodeFail = ErrorInfo.create(1601, "MediaCodec音频编码过程失败");
    }

    // 封装错误码, 数据的混合过程
    interface MuxerError {

        // ffmpeg
        ErrorInfo ffmpegMuxFail = ErrorInfo.create(3001, "FFmpeg视频编码合并失败");
        /**
         * FFmpeg muxer codes run from 3001 to 3005, and the MediaCodec and MediaMuxer ones from
         * 3501 to 3508.
         */
        ErrorInfo ffmpegMuxPrepareFail = ErrorInfo.create(3002, "FFmpeg muxer prepare失败");
        ErrorInfo ffmpegAddTrackFail = ErrorInfo.create(3003, "FFmpeg muxer addTrack失败");
        ErrorInfo ffmpegMuxStartFail = ErrorInfo.create(3004, "FFmpeg muxer start失败");
        ErrorInfo ffmpegMuxWriteFail = ErrorInfo.create(3005, "FFmpeg muxer write失败");

        // media-codec
        ErrorInfo mediaCodecMuxFail = ErrorInfo.create(3501, "MediaCodec视频编码合并失败");
        ErrorInfo mediaMuxerInitFail = ErrorInfo.create(3502, "MediaMuxer初始化失败");
        ErrorInfo mediaCodecNoVideoTrack = ErrorInfo.create(3503, "MediaCodec视频编码合并失败,没有视频轨道");
        ErrorInfo mediaMuxerMuxFail = ErrorInfo.create(3504, "MediaMuxer mux失败");
        ErrorInfo mediaMuxerPrepareFail = ErrorInfo.create(3505, "MediaMuxer prepare失败");
        ErrorInfo mediaMuxerAddTrackFail = ErrorInfo.create(3506, "MediaMuxer addTrack失败");
        ErrorInfo mediaMuxerStartFail = ErrorInfo.create(3507, "MediaMuxer start失败");
        ErrorInfo mediaMuxerWriteFail = ErrorInfo.create(3508, "MediaMuxer write失败");
    }

    // AudioTrack Error
    interface AudioTrackError {
        /**
         * AudioTrack failures use the 5000 block, outside the decoder, encoder and muxer ranges.
         */
        ErrorInfo audioTrackInitFail = ErrorInfo.create(5001, "AudioTrack 初始化失败");
    }

    /**
     * Immutable code and message pair; the private constructor forces every instance through
     * create, and both fields are set once.
     */
    static final class ErrorInfo {

        /**
         * Each call builds a new object, and ErrorInfo keeps Object's equals, so values from
         * separate create calls should be compared by code rather than by equals.
         */
        public static ErrorInfo create(int code, String msg) {
            return new ErrorInfo(code, msg);
        }

        // 错误码
        public final int code;

        // 错误信息
        public final String message;

        private ErrorInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public String toString() {
            return "Error{" +
                    "code=" + code +
                    ", msg='" + message +
                    '}';
        }
    }


    // 通用错误
    public class GeneralError {

        // 输入参数无效
        public static ErrorInfo invalidParam = ErrorInfo.create(11, "输入参数无效");

        // 反射出错
        public static ErrorInfo reflectionFail = ErrorInfo.create(12, "反射出错");

        // MediaCodec 视频编码错误码范围
        public static boolean isMediaCodecEncodeError(int code) {
            // The range is inclusive: 1503 gives true, while 1500 and the audio code 1601 give
            // false.
            return code >= 1501 && code <= 1600;
        }
    }
}
