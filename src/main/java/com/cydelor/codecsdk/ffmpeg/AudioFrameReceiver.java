package com.cydelor.codecsdk.ffmpeg;

/**
 * The uploader NativeAudioDecodeCacheCore's decoder fills with audio frames, as DecodeFrameReceiver
 * is for video; no Java caller registers one.
 */
public final class AudioFrameReceiver {
}
