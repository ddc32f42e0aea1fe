package com.lanrovo.renderlite.sticker;

/**
 * Told of a sticker's set-up and of its state changes.
 */
public interface OnStickerStateChangeListener {
    void onStickerInit(String stkDir, int magicVoice);

    void onStickerStateChanged(StickerState state, int[][] showIndex);
}
