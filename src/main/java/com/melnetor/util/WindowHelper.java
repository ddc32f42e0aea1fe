package com.melnetor.util;

import android.app.Activity;

/**
 * Sets up the home window: asks for the storage permission, whose answer the home screen takes
 * under request code 10 (a refusal closes it).
 */
public class WindowHelper {

    public static void setup(Activity activity) {
        PermissionUtil.ensureStoragePermission(activity);
    }
}
