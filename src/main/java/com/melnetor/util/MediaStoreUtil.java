package com.melnetor.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;

import java.io.File;

/** Saving pictures into the camera folder and the media store, through CameraStorage. */
public class MediaStoreUtil {

    /** The folder saved pictures go to. */
    public static final String directoryPath = CameraStorage.cameraDir;

    public static void prepareSave() {
        CameraStorage.ensureCameraDir();
    }

    public static boolean saveImage(String path, Bitmap bitmap) {
        return CameraStorage.saveBitmap(path, bitmap);
    }

    /** Writes the bitmap to path and adds it to the media store; the new entry's uri, or null. */
    public static Uri insertImage(ContentResolver resolver, String path, long dateTaken, Location location,
                                  int orientation, Bitmap bitmap) {
        if (!CameraStorage.saveBitmap(path, bitmap)) {
            return null;
        }
        return CameraStorage.insertMediaStoreImage(path, dateTaken, orientation, new File(path).length(),
                location, resolver);
    }
}
