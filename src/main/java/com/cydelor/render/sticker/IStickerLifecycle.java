package com.cydelor.render.sticker;

/**
 * What a sticker effect reports while it plays: frame changes, its state as it is prepared,
 * updated and finished, and background music changes. Called by the render engine.
 */
public interface IStickerLifecycle {
    void onFrameChanged(int id, String resPath, int frame, int total);

    void onStatePrepared(int id, String resPath, StickerState stickerState);

    void onStateUpdated(int id, String resPath, StickerState stickerState);

    void onStateFinished(int id, String resPath, StickerState stickerState);

    void onBgmChanged(int id, String resPath, String bgm, int duration);
}
