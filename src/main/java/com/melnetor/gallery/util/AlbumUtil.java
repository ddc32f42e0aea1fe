/*
 * Static helpers for a gallery. They turn off a RecyclerView's change animations when its animator
 * allows that, build a file URI from a path, pick a root directory and hash a string to hex MD5.
 * The root directory is external storage only when sdCardIsAvailable finds it mounted and
 * writable, and the app's private files directory otherwise.
 */
package com.melnetor.gallery.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.io.File;
import java.security.MessageDigest;

/**
 * Utility class
 */

public class AlbumUtil {


    public static void setSupportsChangeAnimations(RecyclerView recyclerView, boolean enabled) {

        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Only SimpleItemAnimator has the change-animation switch, so a null or custom animator is
        // left as it is.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(enabled);
        }
    }
    
    public static Uri buildFileUri(String path) {
        // File.toURI gives an absolute "file:" URI, and a relative path is resolved against the
        // current working directory first.
        return Uri.parse(new File(path).toURI().toString());
    }

    /**
     * Get the album root directory
     * @param context 
     * @return
     */
    public static File getAlbumRootPath(Context context) {

        if (sdCardIsAvailable()) {
            return Environment.getExternalStorageDirectory();
        } else {
            return context.getFilesDir();
        }

    }

    /**
     * Determine whether the card is available
     * @return
     */
    public static boolean sdCardIsAvailable() {
        //判断sd卡是否存在
        boolean sdStatus = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        // Being mounted is not enough, because a read-only mount fails the canWrite check below.
        if (sdStatus) {
            //Get the SD card root path
            File file = Environment.getExternalStorageDirectory();
            //Check if can write to SD card
            if (file.canWrite()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 得到该字符串的md5
     *
     * @return
     */
    public static String getMD5ForString(String key) {
        StringBuilder cacheKey = new StringBuilder();
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII keys hash according to that
            // charset.
            byte[] digest = mDigest.digest(key.getBytes());
            // Each digest byte becomes exactly two hex digits, so the 16-byte MD5 digest gives a
            // 32-character key.
            for (int i = 0; i < digest.length; i++) {
                int a = digest[i];
                if (a < 0) {
                    // Java bytes are signed, so -1 becomes 255 and prints as "ff", not "ffffffff".
                    a += 256;
                }
                // Pads small values so that, for example, 10 is written as "0a" and not "a".
                if (a < 16) {
                    cacheKey.append("0");
                }
                cacheKey.append(Integer.toHexString(a));
            }

        } catch (Exception e) {

            // If hashing fails, the key's hashCode is returned in decimal, so the result is then
            // not a 32-character hex string.
            return Integer.toString(key.hashCode());
        }
        return cacheKey.toString();
    }


}
