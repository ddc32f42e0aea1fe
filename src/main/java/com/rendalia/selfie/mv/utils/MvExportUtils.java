package com.rendalia.selfie.mv.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts an exported MV video where the gallery finds it: the export is written to an app folder
 * first and copied to the public folder once it is done. The export keeps no state per screen, so
 * registering and releasing a screen has nothing to hold or free.
 */
public class MvExportUtils {

    public static void register(Activity activity) {
    }

    public static void unregister(Activity activity) {
    }

    public static void release(Activity activity) {
    }

    /** Copies the exported file at sourcePath to targetPath (in the public folder directoryType). */
    public static boolean saveToGallery(Context context, String sourcePath, String targetPath, String directoryType) {
        File source = new File(sourcePath);
        if (!source.isFile()) {
            return false;
        }
        File target = new File(targetPath);
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e("MvExportUtils", "save to " + directoryType + " failed", e);
            return false;
        }
    }
}
