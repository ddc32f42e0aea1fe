/*
 * Maps scene paths to the folder that is loaded and recognizes empty placeholders; both methods
 * use "sticker/-1000.bundle" as the empty-scene marker.
 */
package com.melnetor.util;

import android.text.TextUtils;

public class ScenePathUtils {

    public static boolean isEmptyPath(String path) {
        return TextUtils.isEmpty(path) || "null".equals(path) || "sticker/-1000.bundle".equals(path);
    }

    /**
     * Appends "/Scene" when the last segment is a numeric ".bundle" name, as "a/12.bundle" becomes
     * "a/12.bundle/Scene". It also appends it for a bare number on an absolute path, as "/x/12"
     * becomes "/x/12/Scene". Other paths, including those with no slash, come back unchanged, and
     * empty input maps to the empty-scene marker.
     */
    public static String normalizeScenePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "sticker/-1000.bundle";
        }

        int splitIndex = path.lastIndexOf("/");
        if (splitIndex < 0) {
            return path;
        }
        String tmpPath = path.substring(splitIndex + 1);
        String[] tmpValues = tmpPath.split("\\.");
        if (tmpValues.length < 2) {
            if (TextUtils.isDigitsOnly(tmpValues[0]) && path.startsWith("/")) {
                return path + "/Scene";
            } else {
                return path;
            }
        }

        if (!"bundle".equals(tmpValues[1])) {
            return path;
        }

        if (!TextUtils.isDigitsOnly(tmpValues[0])) {
            return path;
        }

        return path + "/Scene";
    }
}
