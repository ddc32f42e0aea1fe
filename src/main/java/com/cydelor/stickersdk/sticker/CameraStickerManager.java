package com.cydelor.stickersdk.sticker;

/**
 * The sticker the camera shows ("sticker/-1000.bundle" or empty for none), kept for the screens
 * that report what a photo was taken with.
 */
public class CameraStickerManager {
    private static final CameraStickerManager instance = new CameraStickerManager();

    private volatile String currentStickerRes;

    public static CameraStickerManager getInstance() {
        return instance;
    }

    public String getCurrentStickerRes() {
        return currentStickerRes;
    }

    public void setCurrentStickerRes(String res) {
        currentStickerRes = res;
    }
}
