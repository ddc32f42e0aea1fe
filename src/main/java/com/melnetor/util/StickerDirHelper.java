/*
 * Points the shared AppConfig.sTempPath at a "Sticker" folder inside the app's internal files
 * directory, and creates that folder when it is absent.
 */
package com.melnetor.util;

import android.content.Context;

import com.melnetor.selfie.AppConfig;

import java.io.File;

public class StickerDirHelper {

    public static void initStickerDir(Context context) {
        final String filesDirPath = context.getFilesDir().getAbsolutePath() + File.separator;
        AppConfig.sTempPath = filesDirPath + "Sticker";

        File stickerDir = new File(AppConfig.sTempPath);
        if (!stickerDir.exists()) {
            stickerDir.mkdirs();
        }
    }
}
