/*
 * Provides file helpers: deleting a single file, copying a stream or an asset to a path, hashing a
 * bitmap, and building cache paths. getDataSourcePath treats a name without "/" as an asset. It
 * copies that asset into the cache dir once, through copyFile and writeStreamToFile, and reuses
 * the copy on later calls.
 */
package com.calnonex.component.base.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtils {

    public static boolean deleteFile(File f) {
        // Null, missing files and directories give false and leave nothing deleted.
        if (f != null && f.exists() && !f.isDirectory()) {
            return f.delete();
        }
        return false;
    }

    public static boolean deleteFileByPath(String path) {
        if (path != null && path.length() > 0) {
            File file = new File(path);
            return deleteFile(file);
        }
        return false;
    }

    /**
     * Takes ownership of inputStream, which is closed in finally whether the copy succeeds or
     * fails.
     */
    public static boolean writeStreamToFile(InputStream inputStream, String entryFile) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(entryFile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Close failures are ignored, so the result reflects only the copy itself.
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
            }
            try {
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
            }
        }
    }

    public static String bitmapToMd5(Bitmap bitmap) {
        try {
            // convert bitmap to byte
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The hash is taken of this quality-50 JPEG encoding, not of the raw pixels.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] imageByte = baos.toByteArray();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] array = md5.digest(imageByte);
            StringBuilder sb = new StringBuilder();
            for (int b : array) {
                int v = b & 0xFF;
                // Pads each byte to two digits: 0x0A gives v = 10, written as 0a and uppercased to
                // 0A, for 32 characters in all.
                if (v < 16) {
                    sb.append(0);
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString().toUpperCase();
        } catch (Exception e) {
        }
        // Any failure gives an empty string.
        return "";
    }

    /** A new file path for a media output in the app's cache, named by the given time. */
    public static String createOutputPath(Context context, String ext, long time) {
        File dir = new File(context.getCacheDir(), "output");
        dir.mkdirs();
        // ext is appended as given, so it must include its dot: time 123 with ".mp4" gives
        // output/123.mp4 under the cache dir.
        return new File(dir, time + ext).getAbsolutePath();
    }

    /** Copies an asset (a path without folders names one) to a file. */
    public static boolean copyFile(Context context, String assetPath, String outPath) {
        try {
            return writeStreamToFile(context.getAssets().open(assetPath), outPath);
        } catch (IOException e) {
            return false;
        }
    }

    /** A path a player can open: a file path as it is, an asset copied out to the cache. */
    public static String getDataSourcePath(Context context, String path) {
        // Any path containing "/" is taken as a file path and returned unchanged.
        if (path.contains("/")) {
            return path;
        }
        String out = new File(context.getCacheDir(), path).getAbsolutePath();
        // An existing cached copy is reused without being compared with the asset. If copying
        // fails, the bare name is returned.
        return new File(out).exists() || copyFile(context, path, out) ? out : path;
    }
}
