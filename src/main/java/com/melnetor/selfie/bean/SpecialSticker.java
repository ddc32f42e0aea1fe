package com.melnetor.selfie.bean;

import com.cydelor.sticker.server.response.StickerMessage;

/**
 * A sticker promoted to the menu (pushed or recommended), described by its server message: the
 * menu highlights it in its scene and may scroll to it.
 */
public class SpecialSticker {
    private final StickerMessage stickerMessage;
    private boolean scrollEnable;

    public SpecialSticker(StickerMessage stickerMessage) {
        this.stickerMessage = stickerMessage;
    }

    public StickerMessage getStickerMessage() {
        return stickerMessage;
    }

    public int getStickerId() {
        return stickerMessage.getResId();
    }

    public int getSceneId() {
        return stickerMessage.getSceneId();
    }

    public boolean isEnable() {
        return stickerMessage.isEnable();
    }

    public boolean isRecommendSticker(int stickerId) {
        return getStickerId() == stickerId;
    }

    public boolean isRecommendScene(int sceneId) {
        return getSceneId() == sceneId;
    }

    public boolean isScrollEnable() {
        return scrollEnable;
    }

    public void setScrollEnable(boolean scrollEnable) {
        this.scrollEnable = scrollEnable;
    }
}
