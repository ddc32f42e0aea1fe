package com.cydelor.advanceditor.photoedit.font;

import com.cydelor.advanceditor.photoedit.enhance2.StickManager;
import com.cydelor.advanceditor.photoedit.enhance2.StickWidget;

/**
 * The text panel's listener on its stickers: a tap on a text sticker is handed on as
 * onWidgetDoubleTap (the panel opens the text dialog); the other events are not used.
 */
public abstract class WidgetListener implements StickManager.StickManagerListener {

    public abstract void onWidgetDoubleTap(StickWidget widget);

    @Override
    public void onStickerTapped(StickWidget widget) {
        onWidgetDoubleTap(widget);
    }

    @Override
    public void onStickersEmpty() {
    }

    @Override
    public void onStickerAdded(int position) {
    }

    @Override
    public void onStickerRemoved(int position) {
    }

    @Override
    public void onStickerRotated(int position) {
    }

    @Override
    public void onStickerFlipped(int position) {
    }
}
