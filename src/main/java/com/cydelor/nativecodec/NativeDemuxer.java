/*
 * Static JNI bindings for a native demuxer. It loads the same native libraries and initializes
 * FFmpeg at class load, then works through a handle returned by init.
 */
package com.cydelor.nativecodec;

import android.content.Context;

import com.cydelor.codecsdk.base.bean.Packet;
import com.cydelor.common.utils.Logger;

public class NativeDemuxer {

    private static final String TAG = "NativeDemuxer";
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

    /**
     * The returned handle is passed as hd to openFile, seekTo, readSampleData and destroy.
     */
    public static native long init(Context context);

    public static native boolean openFile(long hd, String naviPath);

    public static native void destroy(long hd);

    public static native void seekTo(long hd, long timeUs);

    /**
     * Reads into a caller-supplied Packet and reports the outcome as a boolean.
     */
    public static native boolean readSampleData(long hd, Packet packet);
}
