package com.pelnefen.game.base.util;

import android.content.Context;
import android.webkit.WebStorage;

import java.io.File;

/** Wipes the app's caches and the web data that the games leave. */
public class DataCleanManager {

    public static void cleanInternalCache(Context context) {
        clean(context.getCacheDir());
    }

    public static void cleanExternalCache(Context context) {
        clean(context.getExternalCacheDir());
    }

    public static void cleanWebview(Context context) {
        WebStorage.getInstance().deleteAllData();
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
    }

    public static void cleanCustomCache(String path) {
        clean(new File(path));
    }

    private static void clean(File dir) {
        if (dir == null || !dir.isDirectory()) return;
        File[] children = dir.listFiles();
        if (children != null) for (File child : children) FileIoUtil.delete(child.getPath());
    }
}
