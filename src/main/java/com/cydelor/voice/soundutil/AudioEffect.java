/*
 * Exposes native audio effects on 16-bit sample arrays, plus release and delay-initialization
 * calls; the static block loads four native libraries when the class initializes.
 */
package com.cydelor.voice.soundutil;

public class AudioEffect {
    public static native void releaseSox();

    public static native short[] mono2stero(short[] stream);

    public static native short[] reverb(short[] stream, String[] in_effects);

    public static native short[] delay(Object stream, String[] in_effects);

    public static native void initdelay();

    static {
        System.loadLibrary("fmemopen");
        System.loadLibrary("sox");
        System.loadLibrary("speex");
        System.loadLibrary("voicechange");
    }
}
