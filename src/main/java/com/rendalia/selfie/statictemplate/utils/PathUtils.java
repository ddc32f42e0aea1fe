/*
 * Builds app-private storage paths for templates, music and temporary audio, and keeps the
 * measured soft-keyboard height in private SharedPreferences. Also prepares directories and saves
 * bitmaps into them as timestamped JPEG files, returning an empty string whenever that fails.
 */
package com.rendalia.selfie.statictemplate.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.melnetor.util.BitmapUtils;
import com.melnetor.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class PathUtils {
    private static boolean initialized = false;

    public static String getTemplateDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/sttemplate";
    }

    /** Where the MV editor keeps the music it downloads. */
    public static String getMusicDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/mvmusic";
    }

    /** A new file path in the app's cache for a trimmed audio clip, ending in suffix (e.g. ".mp3"). */
    public static String createTmpAudioPath(Context context, String suffix) {
        // The current time in milliseconds keeps successive clip names distinct within the cache
        // directory.
        return context.getCacheDir().getAbsolutePath() + "/audio_" + System.currentTimeMillis() + suffix;
    }

    public static int getKeyboardHeight(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("StUtil_sp", Activity.MODE_PRIVATE);
        // Returns 0 until setKeyboardHeight has stored a value.
        return pref.getInt("keyboard_height", 0);
    }

    public static void setKeyboardHeight(Context ctx, int height) {
        SharedPreferences pref = ctx.getSharedPreferences("StUtil_sp", Activity.MODE_PRIVATE);
        // apply() writes asynchronously, but a following getKeyboardHeight already sees the new
        // value.
        pref.edit().putInt("keyboard_height", height).apply();
    }

    /**
     * @param dir
     * @return Save file's abs path.
     */
    public static String saveBitmap(String dir, Bitmap bitmap) {
        if (TextUtils.isEmpty(dir) || bitmap == null) {
            return "";
        }

        File fileDir = new File(dir);
        if (fileDir.exists()) {
            fileDir.delete();
        }

        String fileName = "";
        boolean isSave = false;

        try {
            boolean isExit = FileUtils.createDirectory(dir);
            // dir is joined to the timestamp without a separator, so callers pass it with a
            // trailing '/', e.g. "/x/y/" gives "/x/y/<millis>.jpg".
            fileName = isExit ? dir + System.currentTimeMillis() + ".jpg" : "";
            if (isExit) {
                File file = new File(fileName);
                if (!file.exists())
                    file.createNewFile();
            }
            isSave = BitmapUtils.saveBitmapAsJpeg(bitmap, fileName);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Callers get the saved file's path only when the JPEG write reported success. Any
        // exception also yields "".
        return isSave ? fileName : "";
    }

    public static String resolvePath(String dir) {
        File fileDir = new File(dir);
        if (fileDir.exists()) {
            fileDir.delete();
        }
        boolean isExit = FileUtils.createDirectory(dir);
        // Returns the directory unchanged when FileUtils.createDirectory reports success,
        // otherwise "".
        return isExit ? dir : "";
    }

    /**
     * @param dirPath the abs dir path with end '/'
     */
    public static void deleteDirectoryContents(String dirPath) {
        if (TextUtils.isEmpty(dirPath) || !FileUtils.fileExists(dirPath)) {
            return;
        }

        File dir = new File(dirPath);
        String[] children = dir.list();
        if (children != null) {
            for (String name : children) {
                // Child names are appended directly to dirPath, which is why it must end in '/'.
                // Only the direct children of the directory are handled.
                FileUtils.deleteFileIfExists(dirPath + name);
            }
        }
    }
}
