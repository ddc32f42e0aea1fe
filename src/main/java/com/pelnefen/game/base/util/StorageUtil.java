package com.pelnefen.game.base.util;

import android.content.Context;

import java.io.File;

/** Where the mini-games live: files/leto/apps/<appId>/source. */
public class StorageUtil {

    public static File getLetoAppDir(Context context) {
        File dir = new File(context.getFilesDir(), "leto/apps");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static File getMiniAppSourceDir(Context context, String appId) {
        return new File(new File(getLetoAppDir(context), appId), "source");
    }

    /** The page framework is the WebView here, which every game page has. */
    public static boolean isFrameworkExists(Context context) {
        return true;
    }
}
