package com.melnetor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names the photos and videos the camera saves: in the camera folder, after the time taken.
 */
public class MediaPathFactory {

    public static String getImagePath(long date) {
        return CameraStorage.cameraDir + "/IMG_" + format(date) + ".jpg";
    }

    public static String getVideoPath(long date) {
        return CameraStorage.cameraDir + "/VID_" + format(date) + ".mp4";
    }

    private static String format(long date) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(date));
    }
}
