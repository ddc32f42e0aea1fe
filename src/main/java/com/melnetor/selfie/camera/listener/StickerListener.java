/*
 * Callback receiving the StickerState when the active sticker changes.
 */
package com.melnetor.selfie.camera.listener;

import com.cydelor.render.sticker.StickerState;

public interface StickerListener {
    void onStickerChanged(StickerState state);
}
