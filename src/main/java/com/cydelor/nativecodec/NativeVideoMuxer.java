/*
 * JNI bindings for a native muxer. It loads the same libraries, and its log tag reads
 * NativeMediaEditor. mux takes a video path, an output path, several audio paths and a completion
 * callback.
 */
package com.cydelor.nativecodec;

import android.content.Context;

import com.cydelor.common.utils.LogUtils;

public final class NativeVideoMuxer {
    static {
        try {
            System.loadLibrary("bzffmpeg");
            System.loadLibrary("bzffmpegcmd");
            System.loadLibrary("CodecEngine");
            NativeMediaEditor.initFFMpeg();
        } catch (Exception e) {
            LogUtils.d("NativeMediaEditor", "load ffmpeg.so error");
        }
    }

    public static native long create(Context context);

    public static native void mux(long muxerID, String videoPath, String outputPath, String[] audioPaths, String audioPitch, NativeActionCallback videoMuxerCallback);

    public static native void destroy(long muxerID);

    public static native void setAudioMode(long muxerID, int useType);

}
