package com.cydelor.codecsdk.base.codec;

import android.content.Context;

import com.cydelor.codecsdk.base.bean.AudioInfo;

/**
 * Plays decoded 16-bit PCM. initTrack sets the output up for the source's sample rate and channel
 * count; write blocks until the data is queued.
 */
public abstract class AudioRender {
    protected Context context;

    public AudioRender(Context context) {
        this.context = context;
    }

    public abstract boolean initTrack(AudioInfo audioInfo);

    public abstract void write(byte[] data);

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    public abstract void flush();

    public abstract void setVolume(float left, float right);

    public abstract void release();
}
