package com.melnetor.util;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads the rotation, in degrees, that a photo's EXIF orientation asks for.
 */
public class ExifUtils {

    /** 0, 90, 180 or 270; 0 for a file without EXIF or that can't be read. */
    public static int getOrientation(String path) {
        try {
            return getOrientation(new ExifInterface(path));
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    public static int getOrientation(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 270;
            default:
                return 0;
        }
    }
}
