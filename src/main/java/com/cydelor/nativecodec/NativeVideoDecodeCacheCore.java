/*
 * JNI bindings for a native video decode cache. These mirror the audio cache and add scaling,
 * frame search and PTS bounds. After the usual library loading and FFmpeg initialization, each
 * method except create takes the handle returned by create.
 */
package com.cydelor.nativecodec;

import android.content.Context;

import com.cydelor.codecsdk.ffmpeg.DecodeFrameReceiver;
import com.cydelor.common.utils.LogUtils;

public class NativeVideoDecodeCacheCore {
    static {
        try {
            System.loadLibrary("bzffmpeg");
            System.loadLibrary("bzffmpegcmd");
            System.loadLibrary("CodecEngine");
            NativeMediaEditor.initFFMpeg();
        } catch (Exception e) {
            LogUtils.d("NativeDecodeCacheCore", "load ffmpeg.so error");
        }
    }

    public static native long create(Context context);

    public static native void destroy(long decodeID);

    public static native int loadRes(long decodeID, String videoResDir);

    public static native void setVideoScaleRatio(long decodeID, float videoScaleRatio);

    public static native void setFrameCacheCounts(long decodeID, int queueNum);

    public static native void seek(long decodeID, float time);

    /**
     * Target and end times are longs here, while seek takes a float time.
     */
    public static native boolean findOneVideoFrame(long decodeID, long dest_time, long optimisEnd);

    public static native void flush(long decodeID);

    public static native int getPtsLeft(long decodeID);

    public static native int getPtsRight(long decodeID);

    public static native int startDecode(long decodeID);

    public static native boolean dequeueVideoBuffer(long decodeID);

    /**
     * Returns a long, where the audio cache's getCurrentPos returns an int.
     */
    public static native long getCurrentPos(long decodeID);

    public static native void registerFrameUploader(long decodeID, DecodeFrameReceiver uploader);

}
