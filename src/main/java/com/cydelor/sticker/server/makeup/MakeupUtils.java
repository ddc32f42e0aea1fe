/*
 * Finds makeup resource files and opens them as streams, decoding them in memory when they are
 * marked encrypted. resolvePath joins a directory and file name; below API 19, a relative
 * directory is first copied from assets into a cache under the app's files directory, and the path
 * to that copy is returned. copyFile writes the stream from openStream to a destination file, and
 * copyAssetToCache uses it to fill the cache. openStream reads paths starting with "/" from the
 * file system and all other paths from assets. getMakeupType turns makeup names into integer type
 * codes.
 */
package com.cydelor.sticker.server.makeup;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.util.FileUtils;
import com.cydelor.common.utils.ArchiveUtils;
import com.cydelor.common.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MakeupUtils {
    /**
     * Set once by initCacheDir and shared by all callers; it ends with a separator, so an asset
     * path can be appended directly.
     */
    private static String cacheDir;

    public static String resolvePath(Context context, String dir, String fileName, boolean encrypted) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        String path = dir + File.separator + fileName;
        Log.e("MakeupUtils", "path " + path);
        // Absolute directories skip this branch and come back unchanged; initCacheDir must run
        // first because copyAssetToCache builds its target from cacheDir.
        if (Build.VERSION.SDK_INT < 19 && isRelativePath(dir)) {
            initCacheDir(context);
            // The cache path is returned whether or not this copy succeeded.
            copyAssetToCache(context, dir, fileName, encrypted);
            // For example, dir "makeup/a" and fileName "lip.png" become
            // "<filesDir>/res/makeup/a/lip.png".
            path = cacheDir + dir + File.separator + fileName;
        }
        Log.e("MakeupUtils", "path----> " + path);
        return path;
    }

    private static void initCacheDir(Context context) {
        // Only the first Context used sets the directory; later calls keep that value.
        if (TextUtils.isEmpty(cacheDir)) {
            cacheDir = context.getFilesDir().getAbsolutePath() + File.separator + "res" + File.separator;
        }
    }

    private static void copyAssetToCache(Context context, String dir, String fileName, boolean encrypted) {
        if (isRelativePath(dir)) {
            String assetPath = dir + File.separator + fileName;
            String cachePath = cacheDir + assetPath;
            Log.e("MakeupUtils", "assetPath " + assetPath);
            Log.e("MakeupUtils", "path " + cachePath);
            // A file already at cachePath is reused as is, so each asset is copied at most once.
            if (!new File(cachePath).exists()) {
                if (!copyFile(context, assetPath, cachePath, encrypted)) {
                    // Removes a partial file so the exists check above does not treat it as a
                    // finished copy next time.
                    new File(cachePath).delete();
                }
            }
        }
    }

    private static boolean isRelativePath(String path) {
        return !TextUtils.isEmpty(path) && !path.startsWith("/");
    }

    /**
     * Returns true only after the whole source has been written; empty paths or any exception give
     * false, including the case where openStream returns null and read throws.
     */
    public static boolean copyFile(Context context, String srcPath, String dstPath, boolean encrypted) {
        if (!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(dstPath)) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                inputStream = openStream(context, srcPath, encrypted);
                File file = new File(dstPath);
                File file2 = new File(file.getParent());
                if (!file2.exists()) {
                    file2.mkdirs();
                }
                // Any existing destination is replaced rather than appended to.
                if (file.exists()) file.delete();
                file.createNewFile();
                fileOutputStream = new FileOutputStream(file);
                byte[] bytes = new byte[1024];
                int count = 0;
                while ((count = inputStream.read(bytes)) != -1) {
                    fileOutputStream.write(bytes, 0, count);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeAll(inputStream, fileOutputStream);
            }

        }
        return false;
    }

    /**
     * The caller owns the returned stream and must close it; null comes back for an empty path or
     * a missing absolute file.
     */
    public static InputStream openStream(Context context, String path, boolean encrypted) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream inputStream = null;
        java.io.ByteArrayInputStream byteArrayInputStream;
        try {
            if (path.startsWith("/")) {
                File file = new File(path);
                if (!file.exists()) {
                    return null;
                }
                inputStream = new FileInputStream(file);
            } else {
                inputStream = context.getAssets().open(path);
            }
            if (!encrypted) {
                return inputStream;
            }
            java.io.ByteArrayOutputStream decodedStream = new java.io.ByteArrayOutputStream();
            ArchiveUtils.decode(inputStream, decodedStream);
            // When encrypted is set, the whole decoded content is held in memory and served from a
            // byte array instead of the source stream.
            byteArrayInputStream = new java.io.ByteArrayInputStream(decodedStream.toByteArray());
            // a failing close still hands back the decoded stream
            inputStream = byteArrayInputStream;
            decodedStream.close();
            return byteArrayInputStream;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logException("MakeupUtils", e);
            // Closes the source stream only when the failure happened before the decoded
            // byte-array stream replaced it.
            if (encrypted && inputStream != null && !(inputStream instanceof java.io.ByteArrayInputStream)) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
                inputStream = null;
            }
        }
        // On an IOException this hands back the decoded stream if it was already built, else null.
        return inputStream;
    }

    /**
     * Exact, case-sensitive lookup: lipstick 0, eyebrow 1, blusher or blush 2, trimming or contour
     * 3, eye_shadow or eyeshadow 4; any other name, such as "Lipstick", gives -1.
     */
    public static int getMakeupType(String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        if ("lipstick".equals(name)) {
            return 0;
        }
        if ("blusher".equals(name) || "blush".equals(name)) {
            return 2;
        }
        if ("trimming".equals(name) || "contour".equals(name)) {
            return 3;
        }
        if ("eyebrow".equals(name)) {
            return 1;
        }
        return ("eye_shadow".equals(name) || "eyeshadow".equals(name)) ? 4 : -1;
    }
}
