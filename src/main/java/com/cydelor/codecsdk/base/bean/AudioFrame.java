/*
 * Audio frame holding raw bytes in a public data array, typed 1.
 */
package com.cydelor.codecsdk.base.bean;

/**
 * 音频Frame
 */
public final class AudioFrame extends MediaFrame {

    public byte[] data;

    public AudioFrame() {
        super(1);
    }
}
