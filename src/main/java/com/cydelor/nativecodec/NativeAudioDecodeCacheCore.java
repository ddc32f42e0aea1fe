/*
 * JNI bindings for a native audio decode cache. On first use the class loads three native
 * libraries and then calls NativeMediaEditor.initFFMpeg. Apart from create, every method takes the
 * handle that create returns.
 */
package com.cydelor.nativecodec;

import android.content.Context;

import com.cydelor.codecsdk.ffmpeg.AudioFrameReceiver;
import com.cydelor.common.utils.LogUtils;

public class NativeAudioDecodeCacheCore {
    static {
        // The same load-then-initFFMpeg block appears in each native class here, so initialization
        // can run once per class that gets loaded.
        try {
            System.loadLibrary("bzffmpeg");
            System.loadLibrary("bzffmpegcmd");
            System.loadLibrary("CodecEngine");
            NativeMediaEditor.initFFMpeg();
        } catch (Exception e) {
            LogUtils.d("NativeDecodeCacheCore", "load ffmpeg.so error");
        }
    }

    /**
     * The returned long is the handle passed as decodeID to the other methods, until destroy.
     */
    public static native long create(Context context);

    public static native void destroy(long decodeID);

    public static native int loadRes(long decodeID, String xbfDir);

    public static native void setFrameCacheCounts(long decodeID, int queueNum);

    public static native void seek(long decodeID, float time);

    public static native void flush(long decodeID);

    public static native int startDecode(long decodeID);

    public static native boolean dequeueAudioBuffer(long decodeID);

    public static native int getChannelCounts(long decodeID);

    public static native int getSampleRate(long decodeID);

    public static native int getCurrentPos(long decodeID);

    public static native void registerFrameUploader(long decodeID, AudioFrameReceiver uploader);

}
