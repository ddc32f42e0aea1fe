/*
 * Reads a photo's EXIF orientation tag from a path, a byte array or a content uri and turns it
 * into a Matrix or into clockwise degrees. The three source overloads each build an ExifInterface
 * and pass it to the ExifInterface overload. Any exception while opening or parsing ends in a
 * catch that returns a fresh identity matrix, so a bad source makes no change to the picture.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The matrix that turns a photo upright from the orientation in its EXIF data; the identity when
 * there is none.
 */
public class ExifUtils {

    public static Matrix getOrientationMatrix(String path) {
        try {
            // A missing or unreadable file throws here and lands in the catch.
            return getOrientationMatrix(new ExifInterface(path));
        } catch (Exception e) {
            return new Matrix();
        }
    }

    public static Matrix getOrientationMatrix(byte[] data) {
        try (InputStream in = new ByteArrayInputStream(data)) {
            return getOrientationMatrix(new ExifInterface(in));
        } catch (Exception e) {
            return new Matrix();
        }
    }

    public static Matrix getOrientationMatrix(Uri uri, Context context) {
        // Failing to open the uri, or to parse the stream, gives the identity matrix.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return getOrientationMatrix(new ExifInterface(in));
        } catch (Exception e) {
            return new Matrix();
        }
    }

    public static Matrix getOrientationMatrix(ExifInterface exif) {
        Matrix matrix = new Matrix();
        if (exif == null) {
            return matrix;
        }
        // A missing tag reads as ORIENTATION_NORMAL, which falls to default and keeps the
        // identity.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            // Transpose is a 90 degree rotation followed by a horizontal mirror; postScale applies
            // the mirror after the rotation, so the order of these two calls matters.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                // Transverse is a -90 degree rotation followed by the same horizontal mirror.
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                break;
        }
        return matrix;
    }

    /** The clockwise rotation in degrees that the photo's EXIF orientation asks for (0 when none). */
    public static int getRotation(String path) {
        try {
            // Flip, transpose and transverse orientations fall to default and give 0 here, though
            // the matrix method mirrors them.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
