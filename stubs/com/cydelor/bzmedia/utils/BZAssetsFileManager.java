package com.cydelor.bzmedia.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the BZMedia SDK's asset helper: a path that is not absolute names an asset, which is
 * copied once under the app's files and that copy's path returned; other paths pass through.
 */
public final class BZAssetsFileManager {
    public static String getFinalPath(Context context, String path) {
        if (path == null || path.startsWith("/")) {
            return path;
        }
        File out = new File(context.getFilesDir(), "bz_assets/" + path);
        if (!out.exists()) {
            out.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open(path); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
            } catch (Exception e) {
                out.delete();
                return path;
            }
        }
        return out.getAbsolutePath();
    }
}
