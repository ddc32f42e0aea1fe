/*
 * Turns image orientation into a clockwise rotation in degrees, from EXIF tags for file paths or
 * from the content provider's "orientation" column for other URIs.
 */
package com.cydelor.advanceditor.editbase.util;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

public class ExifUtil {

    private static final String[] orientationProjection = new String[] {
                    "orientation"
            };

    /**
     * Maps EXIF orientation 3, 6 and 8 to 180, 90 and 270; a missing tag (-1), any other value and
     * a null input all give 0.
     */
    public static int getRotationDegrees(ExifInterface exifInterface) {
        if (exifInterface == null) {
            return 0;
        }

        int orientation = exifInterface.getAttributeInt("Orientation", -1);
        if (orientation != -1) {
            switch (orientation) {
                case 3:
                    return 180;
                case 6:
                    return 90;
                case 8:
                    return 270;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * An unreadable file prints the IOException and gives 0.
     */
    public static int getRotationDegreesFromPath(String path) {
        int result = 0;
        try {
            result = getRotationDegrees(new ExifInterface(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only the "file" scheme goes through EXIF; other URIs query the resolver and take the first
     * row's orientation column, with 0 when there is no row or any exception occurs. The cursor is
     * closed in every case.
     */
    public static int getRotationDegreesFromUri(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return getRotationDegreesFromPath(uri.getPath());
        }
        int rotation = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, orientationProjection, (String) null, (String[]) null, (String) null);
            if (cursor != null && cursor.moveToNext()) {
                rotation = cursor.getInt(0);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return rotation;
    }
}
