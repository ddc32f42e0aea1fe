package com.melnetor.selfie.camera.audio;

/**
 * Receives what a sticker or a group scene asks of the sound: its music (handleAction with the
 * actions 1 play, 2 pause, 3 resume, 4 stop, 5 replay, 6 release), the start of an animated sticker
 * of so many frames, each frame shown, and a voice effect.
 */
public interface BgmListener {
    void initEngine(int length);

    void handleAction(String path, int action, boolean loop);

    void onStickerFrame(int frame);

    void setVoiceEffect(int type);
}
