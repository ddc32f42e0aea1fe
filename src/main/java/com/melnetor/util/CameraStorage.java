/*
 * Chooses a DCIM camera directory, writes bitmaps to disk, and registers saved images with the
 * MediaStore images provider. It also reports free space on that directory and removes or rescans
 * images. All methods are static and share only the cameraDir path, which is fixed when the class
 * loads. A typical save calls saveBitmap to write the file, then insertMediaStoreImage or scanFile
 * so galleries see it. getAvailableSpace and isSpaceAvailable check the same directory before
 * writing.
 */
package com.melnetor.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Common utils for saving Camera pictures.
 */
public class CameraStorage {
    private static final String TAG = "CameraStorage";

    /**
     * Two specific device names get hard-coded storage roots, and every other device uses the
     * platform public DCIM directory. The value is computed once at class load, so later calls
     * never re-evaluate the device name.
     */
    private static final String dcimDir = "Lenovo_A398t+".equals(DeviceUtils.getDeviceName())
            ? "/storage/sdcard1/DCIM"
            : "Coolpad".equals(DeviceUtils.getDeviceName())
            ? "/mnt/internal/DCIM"
            : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
    public static final String cameraDir = dcimDir + "/Camera";

    public static boolean saveBitmap(String path, Bitmap bitmap) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // Only a lower- or upper-case ".png" suffix selects PNG. Every other path, including mixed
        // case such as ".Png", is written as JPEG at quality 90, and PNG ignores the quality
        // value.
        if (path.endsWith(".png") || path.endsWith(".PNG")) {
            format = Bitmap.CompressFormat.PNG;
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(format, 90, out);
            return true;
        } catch (Exception e) {
            // Any failure while opening or compressing is logged and reported as false rather than
            // thrown.
            Logger.log(TAG, "Failed to write image", e);
        } finally {
            try {
                // Close errors are swallowed, including the exception from out still being null
                // after a failed open.
                out.close();
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public static Uri insertMediaStoreImage(String imagePath, long dateTaken, int orientation, long fileSize, Location location, ContentResolver resolver) {
        // The title is the file name between the last slash and the last dot. For
        // "/DCIM/Camera/IMG_1.jpg", i=13 and j=18, giving title "IMG_1" and extension "jpg". When
        // no dot follows the last slash, the whole file name becomes the title.
        int i = imagePath.lastIndexOf("/") + 1;
        int j = imagePath.lastIndexOf(".");
        String title = "";
        if (i < j) {
            title = imagePath.substring(i, j);
        } else {
            title = imagePath.substring(i);
        }

        String e = imagePath.substring(j + 1);
        // The MIME type comes from the extension through the platform map, so "jpg" gives
        // "image/jpeg" and an unknown extension yields null.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(e);
        // The capacity of 9 matches the most keys put: seven always, plus latitude and longitude
        // when a location is given.
        ContentValues values = new ContentValues(9);
        values.put("title", title);
        values.put("_display_name", title + "." + e);
        values.put("datetaken", dateTaken);
        values.put("mime_type", mimeType);
        values.put("orientation", orientation);
        values.put("_data", imagePath);
        values.put("_size", fileSize);
        if (location != null) {
            values.put("latitude", location.getLatitude());
            values.put("longitude", location.getLongitude());
        }

        Uri uri = null;
        try {
            // Provider rejections are handled like a null insert: the caller gets null and a
            // warning is logged, never an exception.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IllegalArgumentException | UnsupportedOperationException e1) {
            // Here we give up inserting the media to the media provide.
            e1.printStackTrace();
            uri = null;
        }

        if (uri == null) {
            Logger.warn(TAG, "Failed to write MediaStore");
            return null;
        }

        return uri;
    }

    /**
     * Returns the bytes free on the camera directory when positive, otherwise an error code. The
     * codes are -1 when storage is not mounted or the directory cannot be made, -2 while media is
     * being checked, -3 when StatFs fails, and -4 when the directory is not writable.
     */
    public static long getAvailableSpace() {
        String state = Environment.getExternalStorageState();
        Logger.log(TAG, "External storage state=" + state);
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return -2;
        }
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return -1;
        }
        File dir = new File(cameraDir);
        // The directory is created first so the later checks and StatFs work on a fresh install.
        // The mkdirs result is ignored because isDirectory decides.
        dir.mkdirs();
        if (!dir.isDirectory()) {
            return -1;
        }

        if (!dir.canWrite()) {
            return -4;
        }

        try {
            StatFs stat = new StatFs(cameraDir);
            // Casting to long before multiplying avoids int overflow: 1,000,000 blocks of 4096
            // bytes gives 4,096,000,000.
            return stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } catch (Exception e) {
            Logger.log(TAG, "Fail to access external storage", e);
        }
        return -3;
    }

    public static void ensureCameraDir() {
        File dir = new File(cameraDir);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Logger.warn(TAG, "Failed to create " + dir.getPath());
            }
        }
    }

    public static boolean isSpaceAvailable() {
        // The threshold is 3,000,000 bytes, so every negative error code counts as no space.
        return getAvailableSpace() > 3 * 1000000L;
    }

    /**
     * On a new thread, removes matching rows from the images provider by file path, then deletes
     * the files themselves. The selection has one placeholder per path: three paths give "_data
     * in(?,?,?)" and one path gives "_data =?". Failures in either step are ignored, and the file
     * deletion runs even if the provider delete fails.
     */
    public static void deleteImagesAsync(final Activity activity, final String[] pathArray) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(pathArray == null){
                    return;
                }
                String where = MediaStore.Images.Media.DATA;
                int count = pathArray.length;
                if(count > 1) {
                    where = where + " in(?";

                    while(count > 1) {
                        where = where + ",?";
                        --count;
                    }

                    where = where + ")";
                } else {
                    where = where + " =?";
                }
                try {
                	activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, pathArray);
                } catch (Exception e) {
                }
                try {
                    for (String path : pathArray) {
                        File deleteFile = new File(path);
                        deleteFile.delete();
                    }
                } catch (Exception e) {
                }
            }
        }, "deleteImageAsyncThread").start();
    }

    /**
     * Asks the media scanner to index a file by path, and scanUri does the same for a given URI.
     * Both only broadcast and return at once.
     */
    public static void scanFile(Context context, String path) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(scanIntent);
    }

    public static void scanUri(Context context, Uri uri) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }
}
