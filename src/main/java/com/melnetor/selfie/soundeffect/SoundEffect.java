/*
 * Stand-in for the stickers' sound-effect engine, which is not in the tree: it keeps what it is
 * told (the sticker's frame count, the frame shown, the voice effect) and plays no sound.
 */
package com.melnetor.selfie.soundeffect;

import android.content.Context;

public class SoundEffect {
    private static final SoundEffect instance = new SoundEffect();
    private int frameCount;
    private int frame;
    private int voiceEffect;

    public static SoundEffect getInstance() {
        return instance;
    }

    public synchronized void init(Context context, int frameCount) {
        this.frameCount = frameCount;
        this.frame = 0;
    }

    public synchronized void onFrame(int frame) {
        this.frame = frame;
    }

    public synchronized void setVoiceEffect(int voiceEffect) {
        this.voiceEffect = voiceEffect;
    }

    public synchronized int getFrame() {
        return frame;
    }
}
