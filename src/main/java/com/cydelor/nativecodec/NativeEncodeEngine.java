/*
 * JNI bindings for a native encoder. The class is final and loads the same libraries. The handle
 * from create is passed to init, startRecord, addVideoData, stopRecord and release.
 */
package com.cydelor.nativecodec;

import android.content.Context;

import com.cydelor.common.utils.LogUtils;

public final class NativeEncodeEngine {
    static {
        try {
            System.loadLibrary("bzffmpeg");
            System.loadLibrary("bzffmpegcmd");
            System.loadLibrary("CodecEngine");
            NativeMediaEditor.initFFMpeg();
        } catch (Exception e) {
            LogUtils.d("NativeEncodeEngine", "load ffmpeg.so error");
        }
    }

    public static native long create(Context context, boolean isEncode);

    public static native void init(long encoderID);

    public static native void release(long encoderID);

    /**
     * Returns a boolean result, taking its settings from a NativeEncodeParam object.
     */
    public static native boolean startRecord(long encoderID, NativeEncodeParam nativeEncodeParam);

    public static native void stopRecord(long encoderID);

    public static native boolean addVideoData(long encoderID, byte[] dataPts);

    public static native void glReleaseIfNeeded(long encoderID);
}
