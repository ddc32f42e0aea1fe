/*
 * Wraps one native pitch-shifting object plus a separate noise-suppression API. The constructor
 * creates the native object and keeps its handle, and every private native call receives that
 * handle. Callers set the sample rate, channels, pitch and settings, feed samples with
 * feedSamples, then pull processed output with receiveOutput.
 */
package com.cydelor.voice.soundutil;

/**
 * 基础变声 升高降低  变声
 * 降噪
 */
public class JNISoundTouch {
    /**
     * Opaque native pointer returned by newInstance; it stays zero until the constructor has run.
     */
    long nativeHandle = 0;
    private static JNISoundTouch instance;

    /**
     * Lazily creates a shared instance on first call. The constructor is still public, so other
     * objects can exist, each with its own native handle.
     */
    public static JNISoundTouch getInstance() {
        if (instance == null) {
            instance = new JNISoundTouch();
        }
        return instance;
    }

    public JNISoundTouch() {
        nativeHandle = newInstance();
    }

    public void setSampleRateHz(int hz) {
        setSampleRate(nativeHandle, hz);
    }

    public void applySetting(int key, int value) {
        setSetting(nativeHandle, key, value);
    }

    public void setMono(int value) {
        int value1 = 1;
        setChannels(nativeHandle, value1);
    }

    public void setPitch(float value) {
        setPitchSemiTones(nativeHandle, value);
    }

    public void feedSamples(short[] samples, int nLength) {
        putSamples(nativeHandle, samples, nLength);
    }

    public short[] receiveOutput() {
        return receiveSamples(nativeHandle);
    }

    static {
        // Runs at class initialization, so the native methods, including newInstance used by the
        // constructor, are bound before any instance exists.
        System.loadLibrary("fmemopen");
        System.loadLibrary("sox");
        System.loadLibrary("speex");
        System.loadLibrary("voicechange");
    }

    public native void initSpeex();

    public native void releaseSpeex();

    public native int speexDenose(short[] buffer);

    private static native long newInstance();

    private native void putSamples(long handle, short[] short_samples, int nSamples);

    private native void setPitchSemiTones(long handle, float pitch);

    private native void setSampleRate(long handle, int sampleRate);

    private native void setSetting(long handle, int settingId, int value);

    private native void setChannels(long handle, int nChannels);

    private native short[] receiveSamples(long handle);
}
