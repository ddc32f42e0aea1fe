/*
 * Static file and preference helpers for the static template editor. They build a per-app template
 * directory, write bitmaps as timestamped JPEG files, clear directories entry by entry, and store
 * the last keyboard height. Failures are reported by returning an empty string rather than by
 * throwing.
 */
package com.rendalia.selfie.statictemplate.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.melnetor.util.BitmapUtils;
import com.cydelor.common.utils.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 图片bitmap保存工具类
 */
public class StTemplateFileUtils {

    private static boolean initialized = false;

    /**
     * Always places the template directory inside the app's private files directory.
     */
    public static String getTemplateDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/sttemplate";
    }

    /**
     * Any existing file at the path is deleted first. The path is returned only if
     * FileUtil.checkPath accepts it, and an empty string is returned otherwise.
     */
    public static String validateFilePath(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        if (FileUtil.checkPath(path)) {
            return path;
        } else {
            return "";
        }
    }

    /**
     * The path acts as a name prefix, not a final file name: the prefix "/d/out" with a time of
     * 12345 ms produces "/d/out12345.jpg". Returns that path when BitmapUtils reports success, and
     * returns an empty string for an empty path, a null bitmap, a failed save or any exception.
     */
    public static String saveBitmapToFile(String path, Bitmap bitmap) {
        if (!TextUtils.isEmpty(path) && bitmap != null) {
            boolean saved = false;
            String result = "";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            try {
                if (FileUtil.checkPath(path)) {
                    result = path + System.currentTimeMillis() + ".jpg";
                    file = new File(result);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                }
                saved = BitmapUtils.saveBitmapAsJpeg(bitmap, result);
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (saved) {
                return result;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public static void saveKeyboardHeight(Context context, int height) {
        // Mode 0 is Context.MODE_PRIVATE, so the value stays within this app's "StUtil_sp"
        // preferences.
        context.getSharedPreferences("StUtil_sp", 0).edit().putInt("keyboard_height", height).apply();
    }

    public static int getKeyboardHeight(Context context) {
        // Returns 0 until a height has been saved.
        return context.getSharedPreferences("StUtil_sp", 0).getInt("keyboard_height", 0);
    }


    /**
     * Entry names are appended straight to the directory string, so the directory must end with a
     * separator. For example, "/d/" with entry "a.jpg" deletes "/d/a.jpg", but "/d" would target
     * "/da.jpg".
     */
    public static void clearDirectory(String directory) {
        if (!TextUtils.isEmpty(directory) && FileUtil.isDirectory(directory)) {
            File root = new File(directory);
            String[] files = root.list();
            if (files != null) {
                for (String file : files) {
                    FileUtil.deleteFile(directory + file);
                }
            }
        }
    }
}
