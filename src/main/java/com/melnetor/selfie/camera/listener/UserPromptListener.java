package com.melnetor.selfie.camera.listener;

import com.cydelor.render.sticker.StickerState;

/**
 * Receives what a sticker asks of the user (open the mouth, blink...), each time it changes.
 */
public interface UserPromptListener {
    void onPromptsChanged(StickerState state);
}
