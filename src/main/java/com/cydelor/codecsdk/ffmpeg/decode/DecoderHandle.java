/*
 * Wraps one native decoder instance, held as a long handle that the constructor creates and
 * destroy releases. Almost every method checks the handle for zero first. After destroy, or a
 * create that returned zero, calls do nothing and getters return false, 0 or 0.0f instead of
 * reaching native code. Callers create the handle, register a FrameReceiver, load a file path,
 * start decoding and then pull frames with dequeueFrame.
 */
package com.cydelor.codecsdk.ffmpeg.decode;

import android.content.Context;

import com.cydelor.nativecodec.NativeDecoder;

class DecoderHandle {
    /**
     * Zero means there is no native decoder. The constructor can leave it zero, and destroy sets
     * it back to zero.
     */
    private long nativeHandle = 0;

    DecoderHandle(Context context, int mode) {
        // The mode value is passed to native code unchanged; FfmpegAudioDecoder creates its handle
        // with mode 1.
        nativeHandle = NativeDecoder.create(context.getApplicationContext(), mode);
    }
    
    void registerFrameUploader(FrameReceiver frameUploader) {
        if (nativeHandle != 0) {
            NativeDecoder.registerFrameUploader(nativeHandle, frameUploader);
        }
    }
    
    void setFrameCacheCount(int frameCacheCount) {
        if (nativeHandle != 0) {
            NativeDecoder.setFrameCacheCount(nativeHandle, frameCacheCount);
        }
    }
    
    void setThreadCount(int threadCount) {
        if (nativeHandle != 0) {
            NativeDecoder.setThreadCount(nativeHandle, threadCount);
        }
    }
    
    boolean loadResource(String filePath) {
        boolean ret = false;
        if (nativeHandle != 0) {
            // Native loadRes returns 0 on success. Any other code becomes false, and so does a
            // zero handle.
            ret = NativeDecoder.loadRes(nativeHandle, filePath) == 0;
        }
        return ret;
    }
    
    int startDecode() {
        return NativeDecoder.startDecode(nativeHandle);
    }
    
    boolean findFrame(long time, long tolerance) {
        boolean ret = false;
        if (nativeHandle != 0) {
            ret = NativeDecoder.findFrame(nativeHandle, time, tolerance);
        }
        return ret;
    }

    void seek(float time) {
        if (nativeHandle != 0) {
            NativeDecoder.seek(nativeHandle, time);
        }
    }
    
    void destroy() {
        if (0 != nativeHandle) {
            NativeDecoder.destroy(nativeHandle);
            // Clearing the handle means a second destroy is skipped and all later calls become
            // no-ops.
            nativeHandle = 0;
        }
    }
    
    void flush() {
        if (0 != nativeHandle) {
            NativeDecoder.flush(nativeHandle);
        }
    }
    
    int getPtsLeft() {
        int ret = 0;
        if (0 != nativeHandle) {
            ret = NativeDecoder.getPtsLeft(nativeHandle);
        }
        return ret;
    }

    long getCurrentPos() {
        // Position, durations and stream properties read as 0 when there is no handle, so a 0 can
        // also mean the decoder was destroyed.
        return 0 != nativeHandle ? NativeDecoder.getCurrentPos(nativeHandle) : 0;
    }

    int getPtsRight() {
        int ret = 0;
        if (0 != nativeHandle) {
            ret = NativeDecoder.getPtsRight(nativeHandle);
        }
        return ret;
    }
    
    boolean dequeueFrame() {
        boolean ret = false;
        if (0 != nativeHandle) {
            ret = NativeDecoder.dequeueFrame(nativeHandle);
        }
        return ret;
    }
    
    boolean isEnd() {
        boolean ret = false;
        if (0 != nativeHandle) {
            ret = NativeDecoder.isEnd(nativeHandle);
        }
        return ret;
    }

    long getVideoDuration() {
        return 0 != nativeHandle ? NativeDecoder.getVideoDuration(nativeHandle) : 0;
    }

    long getAudioDuration() {
        return 0 != nativeHandle ? NativeDecoder.getAudioDuration(nativeHandle) : 0;
    }
    
    int getBitRate() {
        // The native bit rate is cast to int, so only its low 32 bits are kept.
        return 0 != nativeHandle ? (int) NativeDecoder.getBitRate(nativeHandle) : 0;
    }

    int getColorSpace() {
        return 0 != nativeHandle ? NativeDecoder.getColorSpace(nativeHandle) : 0;
    }

    public int getSampleRate() {
        return 0 != nativeHandle ? NativeDecoder.getSampleRate(nativeHandle) : 0;
    }

    public float getFrameRate() {
        return 0 != nativeHandle ? NativeDecoder.getFrameRate(nativeHandle) : 0.0f;
    }

    public int getChannelCount() {
        return 0 != nativeHandle ? NativeDecoder.getChannelCount(nativeHandle) : 0;
    }

    public int getWidth() {
        return 0 != nativeHandle ? NativeDecoder.getWidth(nativeHandle) : 0;
    }

    public int getHeight() {
        return 0 != nativeHandle ? NativeDecoder.getHeight(nativeHandle) : 0;
    }
}
