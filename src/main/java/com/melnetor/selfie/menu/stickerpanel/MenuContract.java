/*
 * Declares what a sticker menu presenter needs from its host: the sticker menu, the camera and
 * beauty controllers, and notice when a sticker is applied or a range value changes.
 */
package com.melnetor.selfie.menu.stickerpanel;

import com.melnetor.selfie.camera.CameraController;
import com.melnetor.selfie.camera.CameraEffectController;
import com.melnetor.selfie.menu.sticker.StickerMenu;
import com.cydelor.sticker.server.response.Sticker;

public class MenuContract {
    public interface MenuHost {
        StickerMenu getStickerMenu();
        CameraController getCameraController();
        CameraEffectController getBeautyController();
        void onStickerApplied(Sticker sticker, String key, boolean refresh, boolean dataReloaded);
        void onRangeChanged(int value, int i);
    }
}
