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
    private static String cacheDir;

    public static String resolvePath(Context context, String str, String str2, boolean z) {
        if (TextUtils.isEmpty(str2)) {
            return null;
        }
        String str3 = str + File.separator + str2;
        Log.e("MakeupUtils", "path " + str3);
        // Below API 19, relative (asset) paths are copied into app storage first and the copied
        // file's absolute path is returned instead.
        if (Build.VERSION.SDK_INT < 19 && isRelativePath(str)) {
            initCacheDir(context);
            copyAssetToCache(context, str, str2, z);
            // For example, str "makeup/a" and str2 "lip.png" become
            // "<filesDir>/res/makeup/a/lip.png".
            str3 = cacheDir + str + File.separator + str2;
        }
        Log.e("MakeupUtils", "path----> " + str3);
        return str3;
    }

    private static void initCacheDir(Context context) {
        // Set once and reused by every later call; the first Context passed decides the directory.
        if (TextUtils.isEmpty(cacheDir)) {
            cacheDir = context.getFilesDir().getAbsolutePath() + File.separator + "res" + File.separator;
        }
    }

    private static void copyAssetToCache(Context context, String str, String str2, boolean z) {
        if (isRelativePath(str)) {
            String str3 = str + File.separator + str2;
            String str4 = cacheDir + str3;
            Log.e("MakeupUtils", "assetPath " + str3);
            Log.e("MakeupUtils", "path " + str4);
            // An existing copy is reused as is and never refreshed, even if the asset has changed.
            if (!new File(str4).exists()) {
                if (!copyFile(context, str3, str4, z)) {
                    new File(str4).delete();
                }
            }
        }
    }

    /**
     * Only a leading "/" counts as absolute; null or empty counts as neither relative nor
     * absolute.
     */
    private static boolean isRelativePath(String str) {
        return !TextUtils.isEmpty(str) && !str.startsWith("/");
    }

    public static boolean copyFile(Context context, String srcPath, String dstPath, boolean z) {
        if (!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(dstPath)) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                inputStream = openStream(context, srcPath, z);
                File file = new File(dstPath);
                File file2 = new File(file.getParent());
                if (!file2.exists()) {
                    file2.mkdirs();
                }
                // Any existing file is replaced, not appended to.
                if (file.exists()) file.delete();
                file.createNewFile();
                fileOutputStream = new FileOutputStream(file);
                byte[] bytes = new byte[1024];
                int count = 0;
                while ((count = inputStream.read(bytes)) != -1) {
                    fileOutputStream.write(bytes, 0, count);
                }
                // Returns true only when the whole stream was written; on any exception the
                // partial file stays on disk and false is returned.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeAll(inputStream, fileOutputStream);
            }

        }
        return false;
    }

    public static InputStream openStream(Context context, String str, boolean z) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        InputStream inputStream = null;
        java.io.ByteArrayInputStream byteArrayInputStream;
        try {
            if (str.startsWith("/")) {
                File file = new File(str);
                if (!file.exists()) {
                    return null;
                }
                inputStream = new FileInputStream(file);
            } else {
                inputStream = context.getAssets().open(str);
            }
            if (!z) {
                return inputStream;
            }
            java.io.ByteArrayOutputStream playController = new java.io.ByteArrayOutputStream();
            ArchiveUtils.decode(inputStream, playController);
            // When z is set, the whole decoded content is held in memory and served from a byte
            // array instead of the source stream.
            byteArrayInputStream = new java.io.ByteArrayInputStream(playController.toByteArray());
            // a failing close still hands back the decoded stream
            inputStream = byteArrayInputStream;
            playController.close();
            return byteArrayInputStream;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logException("MakeupUtils", e);
            if (z && inputStream != null && !(inputStream instanceof java.io.ByteArrayInputStream)) {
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
     * Maps a makeup type name to its index: lipstick 0, eyebrow 1, blush 2, contour 3, eye shadow
     * 4, and -1 for empty or unknown names.
     */
    public static int getMakeupType(String str) {
        if (TextUtils.isEmpty(str)) {
            return -1;
        }
        if ("lipstick".equals(str)) {
            return 0;
        }
        if ("blusher".equals(str) || "blush".equals(str)) {
            return 2;
        }
        if ("trimming".equals(str) || "contour".equals(str)) {
            return 3;
        }
        if ("eyebrow".equals(str)) {
            return 1;
        }
        return ("eye_shadow".equals(str) || "eyeshadow".equals(str)) ? 4 : -1;
    }
}
