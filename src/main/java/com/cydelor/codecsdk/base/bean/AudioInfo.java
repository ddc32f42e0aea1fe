package com.cydelor.codecsdk.base.bean;

/**
 * An audio source's sample rate in Hz and channel count.
 */
public class AudioInfo extends MediaInfo {
    public int sampleRate;
    public int channels;

    @Override
    public String toString() {
        return "AudioInfo{sampleRate=" + sampleRate + ", channels=" + channels + ", duration=" + duration
                + ", bitrate=" + bitrate + ", path=" + path + '}';
    }
}
