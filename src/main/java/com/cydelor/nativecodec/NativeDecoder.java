/*
 * Static JNI bindings for a native decoder. The static block loads bzffmpeg, bzffmpegcmd and
 * CodecEngine and calls NativeMediaEditor.initFFMpeg before any native method runs. A caught
 * Exception is only logged. Every method except create takes the handle that create returns.
 */
package com.cydelor.nativecodec;

import android.content.Context;

import com.cydelor.common.utils.Logger;

/**
 * 解码端
 */
public final class NativeDecoder {
    private static final String TAG = "NativeDecoder";
    static {
        try {
            // Libraries load in this order before initFFMpeg is called.
            System.loadLibrary("bzffmpeg");
            System.loadLibrary("bzffmpegcmd");
            System.loadLibrary("CodecEngine");
            NativeMediaEditor.initFFMpeg();
        } catch (Exception e) {
            Logger.d(TAG, "load ffmpeg.so error");
        }
    }

    /**
     * Returns the native handle that every other method here takes as hd.
     */
    public static native long create(Context context, int flag);

    public static native int loadRes(long hd, String path);

    /**
     * Releases the native decoder that create returned for hd.
     */
    public static native void destroy(long hd);

    public static native void registerFrameUploader(long hd, Object uploader);

    public static native int startDecode(long hd);

    /**
     * The parameter names give the target position and the allowed deviation, both in
     * milliseconds.
     */
    public static native boolean findFrame(long hd, long targetMs, long deviationMs);

    public static native void flush(long hd);

    public static native long getCurrentPos(long hd);

    public static native int getWidth(long hd);

    public static native int getHeight(long hd);

    public static native float getFrameRate(long hd);

    public static native long getVideoDuration(long hd);

    public static native long getAudioDuration(long hd);

    public static native long getBitRate(long hd);

    /**
     * 视频流存在硬解码上报上来的buffer index
     */
    public static native boolean dequeueFrame(long hd);

    /**
     * 是否已经到达码流尾
     */
    public static native boolean isEnd(long hd);

    public static native int getChannelCount(long hd);

    public static native int getSampleRate(long hd);

    public static native int getColorSpace(long hd);

    public static native int getPtsLeft(long hd);

    public static native int getPtsRight(long hd);

    /**
     * 隐藏设置项
     */
    public static native void setThreadCount(long hd, int count);

    public static native void seek(long hd, float pos);

    /**
     * 隐藏设置项
     */
    public static native void setFrameCacheCount(long hd, int count);
}
