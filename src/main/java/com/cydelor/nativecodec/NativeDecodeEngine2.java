/*
 * JNI bindings for a native video decode engine, with the same library loading and FFmpeg
 * initialization as the other native classes. A handle from create is passed to init, decodeVideo,
 * registerFrameUploader and destroy.
 */
package com.cydelor.nativecodec;

import android.content.Context;

import com.cydelor.codecsdk.ffmpeg.DecodeFrameReceiver;
import com.cydelor.common.utils.LogUtils;

public class NativeDecodeEngine2 {
    static {
        try {
            System.loadLibrary("bzffmpeg");
            System.loadLibrary("bzffmpegcmd");
            System.loadLibrary("CodecEngine");
            NativeMediaEditor.initFFMpeg();
        } catch (Exception e) {
            LogUtils.d("NativeDecodeEngine2", "load ffmpeg.so error");
        }
    }

    public static native long create(Context preContext, boolean start);

    public static native int init(long decodeEngine2, String inVideo);

    public static native void destroy(long decodeEngine2);

    public static native void decodeVideo(long decodeEngine2, long renderFrameBuffer);

    public static native void registerFrameUploader(long decodeEngine2, DecodeFrameReceiver uploader);

    /**
     * This is the only method here that takes no engine handle.
     */
    public static native void setLogLevel(int level);
}
