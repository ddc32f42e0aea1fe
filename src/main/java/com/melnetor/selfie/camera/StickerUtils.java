/*
 * Resolves where a sticker's resources load from, chosen by its thumbnail prefix. An http
 * thumbnail gives sticker/<id>.bundle when the id is among StickerMenu's bundled ids, and
 * otherwise the temp directory plus the id, so id 42 gives sTempPath + "/42". A sticker prefix
 * gives the local path, and anything else gives an empty string.
 */
package com.melnetor.selfie.camera;

import android.content.Context;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.menu.sticker.StickerMenu;
import com.cydelor.sticker.server.response.Sticker;

public class StickerUtils {
    public static String getStickerPath(Context context, Sticker sticker) {
        String StickerPath = "";
        if (sticker.getResThumb().startsWith("http")) {
            int stickerId = sticker.getResId();
            if (isStickerInMenu(stickerId)) {
                StickerPath = "sticker/" + stickerId + ".bundle";
            } else {
                StickerPath = AppConfig.sTempPath + "/" + sticker.getResId();
            }

        } else if (sticker.getResThumb().startsWith("sticker")) {
            StickerPath = sticker.getResLocal();
        }
        return StickerPath;
    }

    public static boolean isStickerInMenu(int stickerId) {
        if (null != StickerMenu.bundledStickerIds && StickerMenu.bundledStickerIds.contains(stickerId)) {
            return true;
        } else {
            return false;
        }
    }
}
