/*
 * Builds download paths: a root folder that can be overridden and defaults to the app cache
 * directory, with "leto_download" and then name.zip under it.
 */
package com.pelnefen.game.base.config;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/** Where downloaded game packages are saved. */
public class FileConfig {
    private static String rootPath;

    public static void setDefaultSaveRootPath(String path) { rootPath = path; }

    public static String getDefaultSaveRootPath(Context context) {
        // An empty root counts as unset, and the cache path stored here stays until
        // setDefaultSaveRootPath replaces it.
        if (TextUtils.isEmpty(rootPath)) rootPath = context.getCacheDir().getPath();
        return rootPath + File.separator + "leto_download";
    }

    public static String getDefaultSaveFilePath(Context context, String name) {
        // With name "g1" this gives root/leto_download/g1.zip, and no folder is created.
        return getDefaultSaveRootPath(context) + File.separator + name + ".zip";
    }
}
