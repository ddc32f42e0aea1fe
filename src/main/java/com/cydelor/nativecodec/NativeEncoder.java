/*
 * Static JNI bindings for a native encoder, driven through the handle that create returns. Unlike
 * the other bindings, its static block loads the native libraries without calling
 * NativeMediaEditor.initFFMpeg.
 */
package com.cydelor.nativecodec;

import android.content.Context;

import com.cydelor.common.utils.Logger;

/**
 * 编码端
 */
public final class NativeEncoder {

    private static final String TAG = "NativeEncoder";
    static {
        try {
            System.loadLibrary("bzffmpeg");
            System.loadLibrary("bzffmpegcmd");
            System.loadLibrary("CodecEngine");
        } catch (Exception e) {
            Logger.d(TAG, "load ffmpeg.so error");
        }
    }

    /**
     * Returns the native handle used as hd by every other method here.
     */
    public static native long create(Context context, int type);

    public static native void destroy(long hd);

    public static native void registerUploader(long hd, Object uploader);

    public static native boolean prepare(long hd, Object info);

    public static native boolean encode(long hd, byte[] data);

    public static native int getExtraDataSize(long hd);

    /**
     * The caller supplies the extraData array; getExtraDataSize reports a size for it.
     */
    public static native void getExtraData(long hd, byte[] extraData);

    public static native void stop(long hd);

}
