/*
 * Static JNI bindings for a native muxer. Class loading loads the native libraries and initializes
 * FFmpeg. Each call then works on the handle that create returns.
 */
package com.cydelor.nativecodec;

import android.content.Context;

import com.cydelor.codecsdk.base.bean.Packet;
import com.cydelor.codecsdk.base.bean.TrackInfo;
import com.cydelor.common.utils.Logger;

public class NativeMuxer {
    private static final String TAG = "NativeMuxer";
    static {
        try {
            System.loadLibrary("bzffmpeg");
            System.loadLibrary("bzffmpegcmd");
            System.loadLibrary("CodecEngine");
            NativeMediaEditor.initFFMpeg();
        } catch (Exception e) {
            Logger.d(TAG, "load ffmpeg.so error");
        }
    }

    public static native long create(Context context);

    public static native void destroy(long hd);

    /**
     * Takes the output file path for the muxer identified by hd.
     */
    public static native boolean prepare(long hd, String outputPath);

    public static native int addStream(long hd, TrackInfo trackInfo);

    /**
     * handle is the same value that create returned and the other methods receive as hd.
     */
    public static native boolean startMuxer(long handle);

    public static native boolean writePacket(long hd, int type, Packet packet);
}
