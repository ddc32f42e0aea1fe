package com.melnetor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Names for new photos: the camera folder and the time taken. */
public class FileNameUtil {

    public static String generateName(long time) {
        return MediaStoreUtil.directoryPath + "/IMG_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time)) + ".jpg";
    }
}
